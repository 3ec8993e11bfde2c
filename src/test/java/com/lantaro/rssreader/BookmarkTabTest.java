/*
 * Checks the bookmark tab: bookmarks are made from the latest tab's row checkboxes. The tests then
 * check the tab's newest-first order and its multi-select action mode with a counted title and
 * delete action. They also check that tapping a row marks the article read and opens it.
 */
package com.lantaro.rssreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.lantaro.rssreader.data.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTabTest extends AppTestBase {

	private static final int LATEST = 1, BOOKMARKS = 2;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a new row view from the adapter rather than using the one on screen; clicking its
	 * checkbox still acts on that row's article.
	 */
	private static CheckBox box(ListView list, int position, int id) {
		return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	/** The checkbox of a row as the list shows it. */
	private static CheckBox shown(ListView list, int position) {
		// The list's children cover only visible rows, so the child index is the position minus
		// the first visible position: position 1 with row 0 first visible is child 1.
		return (CheckBox) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.rss_item_checkbox);
	}

	/** Bookmarks the first three latest articles and waits for the bookmark tab to list them. */
	private static MainActivity withThreeBookmarks() throws Exception {
		final MainActivity a = startMain();
		ListView latest = tab(a, LATEST).getListView();
		for (int row = 1; row <= 3; row++) {
			box(latest, row, R.id.rss_item_bookmark_checkbox).performClick();
		}
		waitFor(() -> rows(a, BOOKMARKS) == 3);
		return a;
	}

	private static int feedIdAt(MainActivity a, int row) {
		Cursor c = (Cursor) tab(a, BOOKMARKS).getListAdapter().getItem(row);
		// The adapter yields a Cursor at that row, so feed_id is read straight from it.
		return c.getInt(c.getColumnIndexOrThrow("feed_id"));
	}

	@Test
	public void checkedRowsOpenACountedActionModeAndDeleteRemovesThemEverywhere() throws Exception {
		final MainActivity a = withThreeBookmarks();
		// newest bookmark first
		assertEquals(feed(a, LATEST, 2).getFeedId(), feedIdAt(a, 0));
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(BOOKMARKS);
		idle();
		ListView bookmarks = tab(a, BOOKMARKS).getListView();

		shown(bookmarks, 0).performClick();
		shown(bookmarks, 1).performClick();
		assertEquals(a.getString(R.string.bookmark_title_format, 2), a.getActionMode().getTitle());

		ActionMode first = a.getActionMode();
		// Item id 0 of the action mode menu deletes the checked bookmarks, as the toast and table
		// checks below show.
		first.getMenu().performIdentifierAction(0, 0);
		idle();
		assertEquals(a.getString(R.string.message_bookmark_delete), ShadowToast.getTextOfLatestToast());
		Cursor left = a.getContentResolver().query(DBManager.FeedBookMarkTables.CONTENT_URI, null, null, null, null);
		assertEquals(1, left.getCount());
		left.close();
		// Bookmark rows 0 and 1 held articles 2 and 1, so those lose their flag while article 0
		// keeps it.
		assertFalse(feed(a, LATEST, 1).isBookmark() || feed(a, LATEST, 2).isBookmark());
		assertTrue(feed(a, LATEST, 0).isBookmark());

		waitFor(() -> rows(a, BOOKMARKS) == 1);
		shown(bookmarks, 0).performClick();
		// After the list reloads to one row, checking it starts a new action mode counting 1, and
		// unchecking it ends the mode.
		assertNotSame(first, a.getActionMode());
		assertEquals(a.getString(R.string.bookmark_title_format, 1), a.getActionMode().getTitle());
		shown(bookmarks, 0).performClick();
		assertNull(a.getActionMode());
	}

	@Test
	public void aRowTapMarksItReadAndOpensTheArticle() throws Exception {
		MainActivity a = withThreeBookmarks();
		int feedId = feedIdAt(a, 0);
		tap(tab(a, BOOKMARKS).getListView(), 0);
		idle();
		Cursor read = a.getContentResolver().query(DBManager.FeedAlreadyReadTables.CONTENT_URI, null, "feed_id = ?",
				new String[] { String.valueOf(feedId) }, null);
		assertEquals(1, read.getCount());
		read.close();
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("CustomWebViewFragment"));
	}
}
