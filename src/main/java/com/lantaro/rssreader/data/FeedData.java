/*
 * Holds one feed entry: its own id, the feed's id, title and URL, the blog it came from, a date
 * string, bookmark and read flags, and a view count. createInstance fills an instance from the
 * current row of a Cursor, and createContentValues turns it back into column values for the
 * provider. Both use the same eight columns. The flags and view count are neither read from the
 * cursor nor written out, so they stay false and 0 on instances built from a row. Because the
 * class is Serializable, an instance can be passed whole wherever Java serialization is used.
 */
package com.lantaro.rssreader.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class FeedData implements Serializable {

	/**
	 * Explicit version id for Java serialization; a stream carrying a different id is rejected
	 * when read.
	 */
	private static final long serialVersionUID = 1L;

	private int id;

	private int feedId;
	private String feedTitle;
	private String feedUrl;

	private int blogId;
	private String blogTitle;
	private String blogUrl;

	private String date;
	private boolean isBookmark;	// ブックマークしたかどうか
	private boolean isAlreadyRead;	// すでに読んだかどうか
	private int viewCount; /*　閲覧数 */

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFeedId() {
		return feedId;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	public int getBlogId() {
		return blogId;
	}

	public void setBlogId(int blogId) {
		this.blogId = blogId;
	}

	public String getFeedTitle() {
		return feedTitle;
	}

	public void setFeedTitle(String title) {
		this.feedTitle = title;
	}

	public String getFeedUrl() {
		return feedUrl;
	}

	public void setFeedUrl(String url) {
		this.feedUrl = url;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}


	public String getBlogTitle() {
		return blogTitle;
	}

	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}

	public String getBlogUrl() {
		return blogUrl;
	}

	public void setBlogUrl(String blogUrl) {
		this.blogUrl = blogUrl;
	}

	public boolean isBookmark() {
		return isBookmark;
	}

	public void setBookmark(boolean isBookmark) {
		this.isBookmark = isBookmark;
	}
	public boolean isAlreadyRead() {
		return isAlreadyRead;
	}
	public void setAlreadyRead(boolean isAlreadyRead) {
		this.isAlreadyRead = isAlreadyRead;
	}

	public static FeedData createInstance(Cursor c){
		FeedData data = new FeedData();
		// The cursor must already be positioned on a row. getColumnIndexOrThrow throws
		// IllegalArgumentException if any of these columns is missing from the projection.
		data.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
		data.setFeedId(c.getInt(c.getColumnIndexOrThrow("feed_id")));
		data.setFeedTitle(c.getString(c.getColumnIndexOrThrow("feed_title")));
		data.setFeedUrl(c.getString(c.getColumnIndexOrThrow("feed_url")));
		data.setBlogId(c.getInt(c.getColumnIndexOrThrow("blog_id")));
		data.setBlogTitle(c.getString(c.getColumnIndexOrThrow("blog_title")));
		data.setBlogUrl(c.getString(c.getColumnIndexOrThrow("blog_url")));
		data.setDate(c.getString(c.getColumnIndexOrThrow("date")));


		return data;
	}

	public ContentValues createContentValues(){
		ContentValues updateValues = new ContentValues();
		// _id is included, but the provider's insert removes it for the bookmark and already-read
		// tables, so those rows receive a new id.
		updateValues.put("_id", getId());
		updateValues.put("feed_id", getFeedId());
		updateValues.put("feed_title", getFeedTitle());
		updateValues.put("feed_url", getFeedUrl());
		updateValues.put("blog_id", getBlogId());
		updateValues.put("blog_title", getBlogTitle());
		updateValues.put("blog_url", getBlogUrl());
		updateValues.put("date", getDate());

		return updateValues;
	}

}
