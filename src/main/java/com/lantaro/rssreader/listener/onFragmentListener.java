/*
 * Callbacks for list-screen events, including blog and feed clicks, title search, finishing the
 * latest-feed load, starting, getting and finishing an action mode, adding or deleting bookmarks
 * by ID list, and site hiding.
 */
package com.lantaro.rssreader.listener;

import com.actionbarsherlock.view.ActionMode;
import com.lantaro.rssreader.data.BlogData;
import com.lantaro.rssreader.data.FeedData;

import java.util.List;

public interface onFragmentListener {
	public void onFinishGetLatestRss();
	public void onBlogClick(BlogData data);
	public void onFeedClick(FeedData data);
	public void onSearchTitle(String title);
	public void onStartActionMode(ActionMode.Callback mode);
	public ActionMode getActionMode();
	public void onFinishActionMode();
	public void addBookmark(List<Integer> check_list);
	public void deleteBookmark(List<Integer> check_list);
	public void invisibleSiteListener();
}
