/*
 * Covers the main activity's start and exit. The tests check the four-tab pager opening on the
 * latest tab, the purge of old read records at start, the all-refresh button and volume-key list
 * scrolling. They also check the exit dialog, which shows a downloaded self ad banner, or an ad
 * view when the ad server cannot be reached. Preferences and database rows are written before
 * startMain() so the new activity sees them.
 */
package com.lantaro.rssreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.lantaro.rssreader.data.DataManager;
import com.obrenex.SelfAdManager;

import net.nend.android.NendAdView;

import com.lantaro.rssreader.data.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	/**
	 * Adds a read record for the article, then overwrites its read_datetime with the given text.
	 */
	private static void read(int feedId, String when) {
		ContentValues v = new ContentValues();
		v.put("feed_id", feedId);
		v.put("read_datetime", when);
		RuntimeEnvironment.getApplication().getContentResolver().insert(DBManager.FeedAlreadyReadTables.CONTENT_URI, v);
		// insert stamps the current time; set the wanted one afterwards
		ContentValues t = new ContentValues();
		t.put("read_datetime", when);
		RuntimeEnvironment.getApplication().getContentResolver().update(DBManager.FeedAlreadyReadTables.CONTENT_URI, t,
				"feed_id = ?", new String[] { String.valueOf(feedId) });
	}

	@Test
	public void startShowsFourTabsOnLatestAndPurgesOldReadRecords() throws Exception {
		ContentValues bookmark = new ContentValues();
		bookmark.put("feed_id", 2);
		RuntimeEnvironment.getApplication().getContentResolver().insert(DBManager.FeedBookMarkTables.CONTENT_URI, bookmark);
		// Article 1 is old and not bookmarked, article 2 is equally old but bookmarked, and
		// article 3's timestamp lies far ahead, so only article 1 should be purged at start.
		read(1, "20200101000000");
		read(2, "20200101000000");
		read(3, "29990101000000");

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		String[] names = activity.getResources().getStringArray(R.array.main_tab_name_array);
		assertEquals(4, pager.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], pager.getAdapter().getPageTitle(i));
		}
		assertEquals(1, pager.getCurrentItem());

		Cursor c = activity.getContentResolver().query(DBManager.FeedAlreadyReadTables.CONTENT_URI,
				new String[] { "feed_id" }, null, null, "feed_id");
		StringBuilder left = new StringBuilder();
		while (c.moveToNext()) {
			left.append(c.getInt(0)).append(' ');
		}
		c.close();
		// Ids are read in feed_id order, so "2 3 " means exactly articles 2 and 3 survived.
		assertEquals("2 3 ", left.toString());
	}

	/**
	 * Writes the two list-screen toggles; call it before startMain() so the activity starts with
	 * them.
	 */
	private static void turnOn(boolean volumeKeysInLists, boolean allRefreshButton) {
		DataManager dm = new DataManager(RuntimeEnvironment.getApplication());
		dm.edit();
		dm.setEnableVolKeyWhenList(volumeKeysInLists);
		dm.setEnableShowAllRefreshButton(allRefreshButton);
		dm.commit();
	}

	@Test
	public void allRefreshButtonShowsOnRankingAndLatestOnlyAndReloadsTheTab() throws Exception {
		turnOn(false, true);
		final MainActivity a = startMain();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		View button = a.findViewById(R.id.allRefreshButton);
		assertEquals(View.VISIBLE, button.getVisibility());
		pager.setCurrentItem(2);
		// Page 2 hides the button, while pages 0 and 1 show it.
		assertEquals(View.GONE, button.getVisibility());
		pager.setCurrentItem(0);
		assertEquals(View.VISIBLE, button.getVisibility());
		pager.setCurrentItem(1);

		addArticle(61, 1, "Fresh news");
		button.performClick();
		// The button reloads the latest tab: it still holds 20 rows, and the new article 61 is now
		// first.
		waitFor(() -> rows(a, 1) == 20 && feed(a, 1, 0).getFeedId() == 61);
	}

	@Test
	public void volumeKeysScrollTheListOnlyWhenTheSettingIsOn() throws Exception {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		MainActivity off = startMain();
		// Before turnOn(), the volume key is not consumed on the list screen.
		assertFalse(off.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));

		turnOn(true, false);
		MainActivity on = startMain();
		ListView list = tab(on, 1).getListView();
		assertEquals(0, list.getFirstVisiblePosition());
		assertTrue(on.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
		// The scroll plays out over time, so the looper runs one second of clock before checking
		// that the first visible row moved.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(list.getFirstVisiblePosition() > 0);
		assertFalse(on.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	private static View banner(AlertDialog dialog) {
		// The dialog's disp_space container holds the banner as its first child: the self ad image
		// or an ad view.
		return ((ViewGroup) dialog.findViewById(R.id.disp_space)).getChildAt(0);
	}

	@Test
	public void backShowsTheExitDialogWithTheSelfAdOkFinishesAndCancelKeepsTheApp() throws Exception {
		final MainActivity a = startMain();
		// The banner file is fetched after start; waiting for it lets the exit dialog show the
		// image rather than an ad view.
		waitFor(() -> new File(SelfAdManager.getBannerFilePath(a)).exists());
		shadowOf(Looper.getMainLooper()).idle();

		a.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(banner(dialog) instanceof ImageView);
		// Tapping the banner opens the landing page served by the test server.
		banner(dialog).performClick();
		assertEquals(server.getBaseUrl() + "selfad/landing.html", shadowOf(a).getNextStartedActivity().getDataString());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());

		a.onBackPressed();
		AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Cancel keeps the activity; the next back press builds a fresh dialog, and OK on it
		// finishes the activity.
		assertTrue(again != dialog && again.isShowing());
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void withTheSelfAdServerDownTheStartCompletesAndTheDialogFallsBackToAnAdPlaceholder() throws Exception {
		server.stop();
		startServer();
		// Points the self ad fetch at a port where nothing listens, so the banner download fails
		// at start.
		System.setProperty("selfad.server", "http://localhost:" + closedPort() + "/selfad/");
		MainActivity a = startMain();

		// finish() also goes through the exit dialog here: it shows an ad view in place of the
		// banner, and the activity keeps running.
		a.finish();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		View placeholder = banner(dialog);
		assertTrue(placeholder instanceof AdView || placeholder instanceof NendAdView);
		assertFalse(a.isFinishing());
	}

	private static int closedPort() throws Exception {
		// Port 0 makes the system pick a free port; closing the socket leaves that port with no
		// listener.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
