/*
 * Exercises RssListTaskLoader against the test server provided by AppTestBase, covering the latest
 * list, paging, refresh, ranking, one blog's pages, search and a dead server. Each test builds a
 * request with one of the parameter factory methods and calls loadInBackground directly on the
 * test thread. It then checks the page numbers, list size, id order and per-feed flags. Toast
 * checks first idle the main looper, so anything the loader posted there has run before
 * ShadowToast is read.
 */
package com.lantaro.rssreader.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.lantaro.rssreader.AppTestBase;
import com.lantaro.rssreader.R;
import com.lantaro.rssreader.data.DBManager;
import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.data.LatestRssResult;
import com.lantaro.rssreader.loader.parameter.BlogRssListRequestParam;
import com.lantaro.rssreader.loader.parameter.LatestRssListRequestParam;
import com.lantaro.rssreader.loader.parameter.RankingRssListRequestParam;
import com.lantaro.rssreader.loader.parameter.RssListRequestParam;
import com.lantaro.rssreader.loader.parameter.SearchResultRssListRequestParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RssListTaskLoaderTest extends AppTestBase {

	/**
	 * Calls loadInBackground synchronously, with no loader manager and no worker thread, so the
	 * result is ready on return; it is null when the load fails.
	 */
	private static LatestRssResult load(RssListRequestParam param) {
		return new RssListTaskLoader(RuntimeEnvironment.getApplication(), param).loadInBackground();
	}

	/**
	 * Joins feed ids with single spaces so a whole ordering is compared at once: feeds 62 and 61
	 * give "62 61", and an empty list gives "".
	 */
	private static String ids(LatestRssResult result) {
		StringBuilder sb = new StringBuilder();
		for (FeedData f : result.getRssList()) {
			sb.append(sb.length() == 0 ? "" : " ").append(f.getFeedId());
		}
		return sb.toString();
	}

	@Test
	public void latestPageCarriesTheBookmarkAndReadMarksOfTheLocalTables() {
		Context app = RuntimeEnvironment.getApplication();
		// The marks are written through the content resolver before loading, so the loader must
		// merge both local tables into the server's rows for the flags below to hold.
		ContentValues bookmark = new ContentValues();
		bookmark.put("feed_id", 59);
		app.getContentResolver().insert(DBManager.FeedBookMarkTables.CONTENT_URI, bookmark);
		ContentValues read = new ContentValues();
		read.put("feed_id", 58);
		app.getContentResolver().insert(DBManager.FeedAlreadyReadTables.CONTENT_URI, read);

		LatestRssResult result = load(LatestRssListRequestParam.getInstance(1, 0));
		// The server holds 60 articles, 20 a page, so there are 3 pages.
		assertEquals(1, result.getPage());
		assertEquals(3, result.getMaxPage());
		assertEquals(20, result.getRssList().size());
		// Rows come newest first, so they are 60, 59 and 58: the second is the bookmarked one and
		// the third the read one.
		FeedData first = result.getRssList().get(0), second = result.getRssList().get(1), third = result.getRssList().get(2);
		assertEquals(60, first.getFeedId());
		assertTrue(second.isBookmark() && !second.isAlreadyRead());
		assertTrue(third.isAlreadyRead() && !third.isBookmark());
		assertFalse(first.isBookmark() || first.isAlreadyRead());
		// The expected link is built from the server's base URL, so the test does not depend on a
		// fixed port.
		assertEquals(server.getBaseUrl() + "article/60.html", first.getFeedUrl());
	}

	@Test
	public void latestPagingKeepsOnlyWhatFollowsTheLastShownArticle() throws Exception {
		// the last shown article closes page 1: the request moves on to page 2
		LatestRssResult next = load(LatestRssListRequestParam.getInstance(1, 41));
		// With 60 articles, page 1 runs from 60 down to 41, so the rows after 41 start at 40 on
		// page 2.
		assertEquals(2, next.getPage());
		assertEquals(40, next.getRssList().get(0).getFeedId());
		assertEquals(20, next.getRssList().size());

		// two newer articles pushed the last shown one onto page 2
		addArticle(61, 1, "New one");
		addArticle(62, 1, "Newer one");
		// After 61 and 62 are added, page 2 holds 42 down to 23; only 40 to 23 follow 41, which
		// gives 18 rows.
		LatestRssResult shifted = load(LatestRssListRequestParam.getInstance(2, 41));
		assertEquals(40, shifted.getRssList().get(0).getFeedId());
		assertEquals(18, shifted.getRssList().size());
	}

	@Test
	public void latestRefreshStopsAtTheTopShownArticle() throws Exception {
		// 60 is already the newest article, so nothing lies above it.
		assertEquals("", ids(load(LatestRssListRequestParam.getInstanceForRefresh(60))));
		addArticle(61, 1, "New one");
		addArticle(62, 1, "Newer one");
		// Newest first, stopping just before the top shown article 60.
		assertEquals("62 61", ids(load(LatestRssListRequestParam.getInstanceForRefresh(60))));
		// a top article that is gone from the server: every page is collected
		assertEquals(62, load(LatestRssListRequestParam.getInstanceForRefresh(1000)).getRssList().size());
	}

	@Test
	public void rankingIsOnePageByViews() {
		LatestRssResult result = load(RankingRssListRequestParam.getInstance());
		assertEquals(20, result.getRssList().size());
		// Compares each adjacent pair; equal view counts pass because of the >= check.
		for (int i = 1; i < 20; i++) {
			assertTrue(result.getRssList().get(i - 1).getViewCount() >= result.getRssList().get(i).getViewCount());
		}
	}

	@Test
	public void blogPagesAndRefreshAcrossPages() throws Exception {
		for (int id = 61; id <= 70; id++) {
			addArticle(id, 2, "Garden extra " + id);
		}
		// Blog 2 ends with 22 articles after the 10 additions, which is ceil(22 / 20) = 2 pages.
		LatestRssResult first = load(BlogRssListRequestParam.getInstance(2, 1));
		assertEquals(2, first.getMaxPage());
		assertEquals(20, first.getRssList().size());
		LatestRssResult second = load(BlogRssListRequestParam.getInstance(2, 2));
		assertEquals(2, second.getRssList().size());
		for (FeedData f : second.getRssList()) {
			assertEquals(2, f.getBlogId());
		}
		// The second row of page 2 is the blog's oldest article, which the refresh below uses as
		// its top article.
		int last = second.getRssList().get(1).getFeedId();

		// Ids 70 and 69 are newer than 68 and are returned newest first.
		assertEquals("70 69", ids(load(BlogRssListRequestParam.getInstanceForRefresh(2, 68))));
		// the top article is the last one on page 2: the refresh reads on across the page break
		assertEquals(21, load(BlogRssListRequestParam.getInstanceForRefresh(2, last)).getRssList().size());
		// a top article the blog no longer has gives every article read on the way
		assertEquals(22, load(BlogRssListRequestParam.getInstanceForRefresh(2, 1000)).getRssList().size());
	}

	@Test
	public void searchFindsTitlesHoldingTheKeywordAndAnEmptyPageIsNoError() {
		LatestRssResult curry = load(SearchResultRssListRequestParam.getInstance("curry", 1, 0));
		// Both matching titles come back, newest first.
		assertEquals("31 1", ids(curry));
		LatestRssResult none = load(SearchResultRssListRequestParam.getInstance("nothing like this", 1, 0));
		assertEquals(0, none.getRssList().size());
		// The looper is idled before the check, so a toast posted for an empty page would already
		// be visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aStoppedServerGivesNoResultAndTheHostErrorToast() {
		// With the server stopped the request cannot connect, so the loader returns null and posts
		// the error_host toast.
		server.stop();
		assertNull(load(LatestRssListRequestParam.getInstance(1, 0)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_host), ShadowToast.getTextOfLatestToast());
	}
}
