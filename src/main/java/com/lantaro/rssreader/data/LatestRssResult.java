package com.lantaro.rssreader.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One reply of the article lists: the server's date, the page it holds, the last page, and the
 * articles in the order the server sent them.
 */
public class LatestRssResult {

	private String date;
	private int page;
	private int maxPage;
	private List<FeedData> rssList = new ArrayList<FeedData>();

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getMaxPage() {
		return maxPage;
	}

	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}

	public void addRssList(FeedData feed) {
		rssList.add(feed);
	}

	public List<FeedData> getRssList() {
		return rssList;
	}

	public void clearRssList() {
		rssList.clear();
	}
}
