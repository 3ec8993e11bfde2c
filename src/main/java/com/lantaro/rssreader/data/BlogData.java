package com.lantaro.rssreader.data;

import android.content.ContentValues;

/**
 * One blog of the server's blog list. Hiding it stores its id in the invisible-site table.
 */
public class BlogData {

	private int id;
	private String blogTitle;
	private String link;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBlogTitle() {
		return blogTitle;
	}

	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * The invisible-site table has only the _id column, which holds the blog id.
	 */
	public ContentValues createContentValues() {
		ContentValues values = new ContentValues();
		values.put(DBManager.InvisibleSiteTables._ID, id);
		return values;
	}
}
