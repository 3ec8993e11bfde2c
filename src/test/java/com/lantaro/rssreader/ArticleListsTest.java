/*
 * Drives MainActivity against the NewsServer that AppTestBase starts for each test. It checks the
 * article lists through their adapters, and through taps, pulls and key presses. Rows are read by
 * adapter row, while taps use list positions, which on the article lists are one higher because of
 * the refresh header. Several tests stop and restart the server to check the error toast, and to
 * check that a later pull or footer tap still loads.
 */
package com.lantaro.rssreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaro.rssreader.data.DBManager;
import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.fragment.BlogRssListFragment;
import com.lantaro.rssreader.fragment.base.RssListFragment;
import com.lantaro.rssreader.http.Requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ArticleListsTest extends AppTestBase {

	/**
	 * The positions of MainActivity's pager tabs, so startMain's wait on tabs 0 and 1 covers
	 * ranking and latest.
	 */
	private static final int RANKING = 0, LATEST = 1, BOOKMARKS = 2, BLOGS = 3;

	/** The adapter row of the first latest article that the ranking tab shows too. */
	private static int sharedRow(MainActivity a) {
		// The result is an adapter row; callers add 1 to get the list position because of the
		// refresh header.
		for (int i = 0; i < rows(a, LATEST); i++) {
			for (int j = 0; j < rows(a, RANKING); j++) {
				if (feed(a, LATEST, i).getFeedId() == feed(a, RANKING, j).getFeedId()) {
					return i;
				}
			}
		}
		throw new AssertionError("no article in both tabs");
	}

	private static FeedData inRanking(MainActivity a, int feedId) {
		for (int j = 0; j < rows(a, RANKING); j++) {
			if (feed(a, RANKING, j).getFeedId() == feedId) {
				return feed(a, RANKING, j);
			}
		}
		// Callers dereference the result, so they only pass ids that sharedRow found in ranking.
		return null;
	}

	private static boolean hasBlog(MainActivity a, int tab, int blogId) {
		for (int i = 0; i < rows(a, tab); i++) {
			if (feed(a, tab, i).getBlogId() == blogId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts the provider rows matching one selection argument and closes the cursor before
	 * returning.
	 */
	private static int count(MainActivity a, android.net.Uri uri, String where, String arg) {
		Cursor c = a.getContentResolver().query(uri, null, where, new String[] { arg }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void latestShowsPageOneAndTheFooterAppendsPagesUntilTheLastHidesIt() throws Exception {
		final MainActivity a = startMain();
		// Page one holds 20 articles, newest first: ids 60 down to 41.
		assertEquals(20, rows(a, LATEST));
		assertEquals(60, feed(a, LATEST, 0).getFeedId());
		assertEquals(41, feed(a, LATEST, 19).getFeedId());
		ListView list = tab(a, LATEST).getListView();
		assertEquals(1, list.getFooterViewsCount());

		// The last list position is the footer. UpdateableListFragment sees position >= count -
		// footers and loads the next page.
		tap(list, list.getCount() - 1);
		waitFor(() -> rows(a, LATEST) == 40);
		// Page two is appended after row 19, so row 20 is id 40.
		assertEquals(40, feed(a, LATEST, 20).getFeedId());
		assertEquals(1, list.getFooterViewsCount());

		tap(list, list.getCount() - 1);
		waitFor(() -> rows(a, LATEST) == 60);
		// 60 articles make three pages of 20. The third ends at id 1, and being the last page it
		// removes the footer.
		assertEquals(1, feed(a, LATEST, 59).getFeedId());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void pullPutsNewerArticlesOnTopAndAPullWithNothingNewKeepsTheList() throws Exception {
		final MainActivity a = startMain();
		// Added after page one has loaded, so only a pull can bring them in.
		addArticle(61, 2, "Frost on the beds");
		addArticle(62, 3, "Winter stew");
		ListView list = tab(a, LATEST).getListView();
		// Adapter position 0 is the refresh header container. Its first child is the text that is
		// GONE while no refresh runs.
		final View refreshing = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		// Two scrolls down and two back up, each idled for a second so the smooth scroll finishes,
		// leave the list back at its top. The pull then starts where isAtTop holds.
		for (int key : new int[] { KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP }) {
			((RssListFragment) tab(a, LATEST)).onMyKeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}

		// 150dp is past the 80dp threshold, so the header shows at once, before the reply arrives.
		pull(list);
		assertEquals(View.VISIBLE, refreshing.getVisibility());
		waitFor(() -> refreshing.getVisibility() == View.GONE);
		// 20 + 2 = 22. The server sends 62 before 61, and refreshFeedData inserts them in that
		// order at the top.
		assertEquals(22, rows(a, LATEST));
		assertEquals(62, feed(a, LATEST, 0).getFeedId());
		assertEquals(61, feed(a, LATEST, 1).getFeedId());
		assertEquals(60, feed(a, LATEST, 2).getFeedId());

		// Nothing newer than 62 exists, so the count stays 22 and no article is added twice.
		pull(list);
		waitFor(() -> refreshing.getVisibility() == View.GONE);
		assertEquals(22, rows(a, LATEST));
		assertEquals(62, feed(a, LATEST, 0).getFeedId());
	}

	@Test
	public void rankingWaitsForTheLatestPageThenShowsArticlesByViews() throws Exception {
		// With the server down from the start, the activity's first loads fail with the host error
		// toast.
		server.stop();
		MainActivity down = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(down.getString(R.string.error_host), ShadowToast.getTextOfLatestToast());
		// Ranking gets no adapter at all while the latest page has not loaded.
		assertNull(tab(down, RANKING).getListAdapter());
		startServer();

		final MainActivity a = startMain();
		// Each ranking row must have at least as many views as the row below it.
		for (int i = 1; i < rows(a, RANKING); i++) {
			assertTrue(feed(a, RANKING, i - 1).getViewCount() >= feed(a, RANKING, i).getViewCount());
		}
	}

	@Test
	public void tappingARowMarksItReadInEveryTabTellsTheServerAndOpensTheArticle() throws Exception {
		final MainActivity a = startMain();
		int row = sharedRow(a);
		final FeedData article = feed(a, LATEST, row);
		// Kept so that the server's count can be checked for one more view after the tap.
		final int views = article.getViewCount();

		// row + 1 skips the refresh header.
		tap(tab(a, LATEST).getListView(), row + 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals(1, count(a, DBManager.FeedAlreadyReadTables.CONTENT_URI, "feed_id = ?", "" + article.getFeedId()));
		assertTrue(article.isAlreadyRead());
		FeedData same = inRanking(a, article.getFeedId());
		assertTrue(same.isAlreadyRead());
		ListView ranking = tab(a, RANKING).getListView();
		int rankingRow = ((android.widget.ArrayAdapter<FeedData>) tab(a, RANKING).getListAdapter()).getPosition(same);
		View rankingView = tab(a, RANKING).getListAdapter().getView(rankingRow, null, ranking);
		// The ranking copy of the article is marked read as well, and a freshly built row shows
		// its title in gray.
		assertEquals(Color.GRAY, ((TextView) rankingView.findViewById(R.id.rss_item_title)).getCurrentTextColor());

		View page = a.getSupportFragmentManager().findFragmentByTag("CustomWebViewFragment").getView();
		WebView web = (WebView) ((ViewGroup) page).getChildAt(0);
		assertEquals(article.getFeedUrl(), shadowOf(web).getLastLoadedUrl());
		// Polls page one from the server on the test thread until the article's view count has
		// gone up by exactly one.
		waitFor(() -> {
			for (FeedData f : Requests.latestRss(1).getRssList()) {
				if (f.getFeedId() == article.getFeedId()) {
					return f.getViewCount() == views + 1;
				}
			}
			return false;
		});
	}

	@Test
	public void aFeedWithoutIdOpensTheExternalBrowser() throws Exception {
		MainActivity a = startMain();
		FeedData outside = new FeedData();
		// With feed id -1, onFeedClick starts a view intent for the URL instead of adding the web
		// view fragment.
		outside.setFeedId(-1);
		outside.setFeedUrl(server.getBaseUrl() + "article/1.html");
		a.onFeedClick(outside);
		assertEquals(outside.getFeedUrl(), shadowOf(a).getNextStartedActivity().getDataString());
		assertNull(a.getSupportFragmentManager().findFragmentByTag("CustomWebViewFragment"));
	}

	@Test
	public void aCheckboxSavesTheBookmarkAndTheOtherTabFollows() throws Exception {
		MainActivity a = startMain();
		int row = sharedRow(a);
		FeedData article = feed(a, LATEST, row);
		ListView list = tab(a, LATEST).getListView();
		CheckBox box = (CheckBox) list.getAdapter().getView(row + 1, null, list).findViewById(R.id.rss_item_bookmark_checkbox);

		// The first click saves one bookmark row and marks the ranking copy; the second click
		// deletes the row and clears the mark.
		box.performClick();
		assertEquals(1, count(a, DBManager.FeedBookMarkTables.CONTENT_URI, "feed_id = ?", "" + article.getFeedId()));
		assertTrue(inRanking(a, article.getFeedId()).isBookmark());

		box.performClick();
		assertEquals(0, count(a, DBManager.FeedBookMarkTables.CONTENT_URI, "feed_id = ?", "" + article.getFeedId()));
		assertFalse(inRanking(a, article.getFeedId()).isBookmark());
	}

	/** Moves to a tab without the swipe animation, so offscreen pages lose their views at once. */
	private static void swipeTo(MainActivity a, int position) {
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(position, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void hidingABlogDropsItsArticlesFromTheListsAndUnhidingBringsThemBack() throws Exception {
		final MainActivity a = startMain();
		assertTrue(hasBlog(a, LATEST, 1) && hasBlog(a, RANKING, 1));
		// Passing through bookmarks to blogs lets the blogs list load, so the wait can expect its
		// 5 rows.
		swipeTo(a, BOOKMARKS);
		swipeTo(a, BLOGS);
		waitFor(() -> rows(a, BLOGS) == 5);
		ListView blogs = tab(a, BLOGS).getListView();
		// The blogs list has no refresh header, so position 0 is the first blog, id 1.
		CheckBox hide = (CheckBox) blogs.getAdapter().getView(0, null, blogs).findViewById(R.id.check);

		hide.performClick();
		// Hiding blog 1 writes a row with _id 1 to the invisible-site table.
		assertEquals(1, count(a, DBManager.InvisibleSiteTables.CONTENT_URI, "_id = ?", "1"));
		swipeTo(a, BOOKMARKS);
		// Each wait passes only once the tab has rows again and none of them belong to blog 1.
		waitFor(() -> rows(a, LATEST) > 0 && !hasBlog(a, LATEST, 1));
		swipeTo(a, LATEST);
		waitFor(() -> rows(a, RANKING) > 0 && !hasBlog(a, RANKING, 1));

		swipeTo(a, BOOKMARKS);
		swipeTo(a, BLOGS);
		// The same checkbox view is clicked again, which removes blog 1 from the invisible-site
		// table.
		hide.performClick();
		swipeTo(a, BOOKMARKS);
		swipeTo(a, LATEST);
		waitFor(() -> hasBlog(a, LATEST, 1) && hasBlog(a, RANKING, 1));
		// Latest is back to a full page one of 20 rows.
		assertEquals(20, rows(a, LATEST));
	}

	@Test
	public void pullsWorkAfterAFailedLoadOnAnEmptyLatestListAndAfterAFailedRankingPull() throws Exception {
		server.stop();
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> a.getString(R.string.error_host).equals(ShadowToast.getTextOfLatestToast()));
		startServer();
		// The pull on the still-empty latest list loads page one, and ranking fills once latest
		// has it.
		pull(tab(a, LATEST).getListView());
		waitFor(() -> rows(a, LATEST) == 20 && rows(a, RANKING) > 0);

		server.stop();
		ShadowToast.reset();
		ListView ranking = tab(a, RANKING).getListView();
		final View refreshing = ((ViewGroup) ranking.getAdapter().getView(0, null, ranking)).getChildAt(0);
		// This pull fails: the error toast appears and the refresh header is hidden again rather
		// than left showing.
		pull(ranking);
		waitFor(() -> a.getString(R.string.error_host).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, refreshing.getVisibility());

		startServer();
		// The fifth field, 0 in addArticle, is 999 here. The wait below expects article 61 at
		// ranking row 0 after the next pull.
		Files.write(new File(dataDir, "news.csv").toPath(), "article,61,2,2026/12/01 09:00,999,Hot stew\n".getBytes("UTF-8"),
				StandardOpenOption.APPEND);
		pull(ranking);
		waitFor(() -> feed(a, RANKING, 0).getFeedId() == 61 && refreshing.getVisibility() == View.GONE);
	}

	/** Taps the second blog (Garden Diary) on the blogs tab and waits for that many of its articles. */
	private static BlogRssListFragment openBlog(MainActivity a, int articles) throws Exception {
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(BLOGS);
		waitFor(() -> rows(a, BLOGS) == 5);
		// The blogs list has no header, so position 1 is the second blog.
		tap(tab(a, BLOGS).getListView(), 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final BlogRssListFragment blog = (BlogRssListFragment) a.getSupportFragmentManager().findFragmentByTag("BlogRssListFragment");
		waitFor(() -> blog.getListAdapter().getCount() == articles);
		return blog;
	}

	@Test
	public void tappingABlogListsItsArticlesAndUpReturns() throws Exception {
		final MainActivity a = startMain();
		BlogRssListFragment blog = openBlog(a, 12);
		// All 12 rows of the opened list belong to blog 2.
		for (int i = 0; i < 12; i++) {
			assertEquals(2, ((FeedData) blog.getListAdapter().getItem(i)).getBlogId());
		}
		assertEquals("Garden Diary", a.getSupportActionBar().getTitle());

		// Up removes the blog fragment, leaving the pager tabs.
		shadowOf(a).clickMenuItem(android.R.id.home);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(a.getSupportFragmentManager().findFragmentByTag("BlogRssListFragment"));
	}

	@Test
	public void aBlogAsksAgainForAPageThatFailed() throws Exception {
		// Adds ids 61 to 69 to blog 2. With its 12 existing articles that makes 21: page one holds
		// 20 and page two 1.
		for (int id = 61; id < 70; id++) {
			addArticle(id, 2, "Seedlings " + id);
		}
		final MainActivity a = startMain();
		final BlogRssListFragment blog = openBlog(a, 20);
		tapFooterFailingThenAgain(a, blog.getListView());
		// 21 rows means the failed page two was requested again and appended, not skipped.
		waitFor(() -> blog.getListAdapter().getCount() == 21);
	}
}
