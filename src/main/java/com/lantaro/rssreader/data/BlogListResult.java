/*
 * Collects the blogs of one blog list reply in the order addBlogList receives them. The date, page
 * and last page are only stored through their setters.
 */
package com.lantaro.rssreader.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's blog list reply.
 */
public class BlogListResult {

	private String date;
	private int page;
	private int maxPage;
	private List<BlogData> blogList = new ArrayList<BlogData>();

	public void setDate(String date) {
		this.date = date;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}

	public void addBlogList(BlogData blog) {
		blogList.add(blog);
	}

	/**
	 * Returns the list itself, so changes made through it change this result.
	 */
	public List<BlogData> getBlogList() {
		return blogList;
	}
}
