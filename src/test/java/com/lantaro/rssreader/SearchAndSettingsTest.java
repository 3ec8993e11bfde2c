/*
 * Exercises title search and the settings grid. search() fills the search dialog, confirms it and
 * waits for the result list. The settings helpers open the 13-tile grid, tap tiles and confirm
 * their dialogs. Ten tiles are toggles checked against DataManager and the running activity, two
 * move bookmarks to and from a CSV file on external storage, and the last opens the store page.
 */
package com.lantaro.rssreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lantaro.rssreader.data.DataManager;
import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.fragment.SearchResultRssListFragment;
import com.lantaro.rssreader.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchAndSettingsTest extends AppTestBase {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * These dialog fragments are support DialogFragments whose dialog is an AlertDialog, so its
	 * buttons can be pressed directly.
	 */
	private static AlertDialog dialogOf(Fragment dialogFragment) {
		return (AlertDialog) ((DialogFragment) dialogFragment).getDialog();
	}

	private static void ok(Fragment dialogFragment) {
		dialogOf(dialogFragment).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static SearchResultRssListFragment search(MainActivity a, String keyword) throws Exception {
		shadowOf(a).clickMenuItem(R.id.menu_search);
		idle();
		Fragment dialog = a.getSupportFragmentManager().findFragmentByTag("SearchTitleDialogFragment");
		find(dialogOf(dialog).getWindow().getDecorView(), EditText.class).setText(keyword);
		ok(dialog);
		final SearchResultRssListFragment result = (SearchResultRssListFragment) a.getSupportFragmentManager()
				.findFragmentByTag("SearchResultRssListFrag");
		// The fragment's loader with id 20 is gone once the search load is done, so the result
		// count is final before returning.
		waitFor(() -> result.getLoaderManager().getLoader(20) == null);
		return result;
	}

	private static String titles(SearchResultRssListFragment result) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < result.getListAdapter().getCount(); i++) {
			sb.append(((FeedData) result.getListAdapter().getItem(i)).getFeedTitle()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void aSearchListsMatchingTitlesAndASecondSearchReplacesIt() throws Exception {
		MainActivity a = startMain();
		SearchResultRssListFragment curry = search(a, "curry");
		// Results come newest first, each title followed by a semicolon.
		assertEquals("Curry night part 2;Curry night part 1;", titles(curry));
		assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());

		SearchResultRssListFragment ramen = search(a, "ramen");
		assertEquals("Quick ramen part 2;Quick ramen part 1;", titles(ramen));
		// The second search replaces the first result screen, so the back stack still has one
		// entry.
		assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void aSearchAsksAgainForAPageThatFailedAndAPullOnNoResultsSearchesAgain() throws Exception {
		final MainActivity a = startMain();
		final SearchResultRssListFragment part = search(a, "part");
		// The first page holds 20 results; the footer tap fails once and is then retried.
		assertEquals(20, part.getListAdapter().getCount());
		tapFooterFailingThenAgain(a, part.getListView());
		waitFor(() -> part.getListAdapter().getCount() == 40);
		// After the retry the list grows to 40, and index 20, the first row of the second page, is
		// article 40.
		assertEquals(40, ((FeedData) part.getListAdapter().getItem(20)).getFeedId());

		final SearchResultRssListFragment violin = search(a, "violin");
		assertEquals(0, violin.getListAdapter().getCount());
		addArticle(61, 1, "Violin lessons");
		// An empty result list can be pulled to search again, and it picks up an article added
		// afterwards.
		pull(violin.getListView());
		waitFor(() -> violin.getListAdapter().getCount() == 1);
	}

	private static SettingsFragment openSettings(MainActivity a) {
		shadowOf(a).clickMenuItem(R.id.menu_settings);
		idle();
		SettingsFragment settings = (SettingsFragment) a.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
		// The grid has 13 tiles: ten toggles, then import, export and the store page.
		assertEquals(13, settings.getGridView().getAdapter().getCount());
		return settings;
	}

	private static View tile(SettingsFragment settings, int position) {
		GridView grid = settings.getGridView();
		// Builds a new tile view rather than using the one the grid shows; its checkbox still
		// updates the stored value, as the checkbox test shows.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static void tapTile(SettingsFragment settings, int position) {
		GridView grid = settings.getGridView();
		grid.performItemClick(tile(settings, position), position, position);
		idle();
	}

	/** The ten toggles in tile order. */
	private static boolean[] stored() {
		// Reads the ten toggles in tile order, so index i matches tile i.
		DataManager dm = new DataManager(org.robolectric.RuntimeEnvironment.getApplication());
		return new boolean[] { dm.getAdRemoveEnabled(), dm.getAutoOrientationEnabled(), dm.getSkinTheme(),
				dm.getEnableShowAllRefreshButton(), dm.getEnableVolKeyWhenList(), dm.getEnableVolKeyWhenWeb(),
				dm.getEnableFlingHorizonWhenWeb(), dm.getEnableFlingHorizonSwitchWhenWeb(),
				dm.getEnableShowDownloadDialog(), dm.getEnableShowBrowserHelpDialog() };
	}

	private static void assertFlippedAndLive(MainActivity a, boolean[] before) {
		boolean[] values = stored();
		for (int i = 0; i < 10; i++) {
			assertEquals("tile " + i, !before[i], values[i]);
		}
		// Tile 1 switches between free rotation and portrait.
		assertEquals(values[1] ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				a.getRequestedOrientation());
		assertEquals(values[3] ? View.VISIBLE : View.GONE, a.findViewById(R.id.allRefreshButton).getVisibility());
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		// The volume key is consumed on the list exactly when tile 4 is on.
		assertEquals(values[4], a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
		// Tiles 6 to 9 are checked through the activity's fields, so a change must reach the
		// running activity, not only storage.
		assertEquals(values[6], a.mIsEnableFlingHorizonWhenWeb);
		assertEquals(values[7], a.mIsEnableFlingHorizonSwitchWhenWeb);
		assertEquals(values[8], a.mIsEnableShowDownloadDialog);
		assertEquals(values[9], a.mIsEnableShowBrowserHelpDialog);
	}

	@Test
	public void eachToggleIsSavedThroughItsCheckboxAndAppliedLive() throws Exception {
		MainActivity a = startMain();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				a.getPackageManager().getActivityInfo(a.getComponentName(), 0).screenOrientation);
		SettingsFragment settings = openSettings(a);
		boolean[] before = stored();
		for (int i = 0; i < 10; i++) {
			((CheckBox) tile(settings, i).findViewById(R.id.check)).performClick();
		}
		assertFlippedAndLive(a, before);
	}

	@Test
	public void eachToggleIsSavedThroughItsDialogAndAppliedLive() throws Exception {
		MainActivity a = startMain();
		SettingsFragment settings = openSettings(a);
		boolean[] before = stored();
		for (int i = 0; i < 10; i++) {
			tapTile(settings, i);
			List<Fragment> dialogs = settings.getChildFragmentManager().getFragments();
			// The tile's dialog is the newest fragment in the settings child manager; its checkbox
			// starts at the stored value, and OK saves the flip.
			Fragment dialog = dialogs.get(dialogs.size() - 1);
			CheckBox box = find(dialogOf(dialog).getWindow().getDecorView(), CheckBox.class);
			assertEquals("tile " + i, before[i], box.isChecked());
			box.performClick();
			ok(dialog);
		}
		assertFlippedAndLive(a, before);
	}

	private static void confirm(SettingsFragment settings, int tile) {
		tapTile(settings, tile);
		// Import and export confirmations share the dialog tag bookmarkImportDialog.
		ok(settings.getChildFragmentManager().findFragmentByTag("bookmarkImportDialog"));
	}

	@Test
	public void exportThenImportRestoresTheBookmarksAndChecksThemInTheTabs() throws Exception {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A title with a comma and double quotes checks that the CSV keeps it intact on the way
		// out and back.
		addArticle(61, 1, "Salt, pepper and \"thyme\"");
		final MainActivity a = startMain();
		ListView latest = tab(a, 1).getListView();
		SettingsFragment settings = openSettings(a);
		File csv = new File(Environment.getExternalStorageDirectory(), "simplematome/bookmark.csv");

		confirm(settings, 10);
		// Import with no CSV file toasts that it is missing, and export with no bookmarks toasts
		// that and writes no file.
		assertEquals(a.getString(R.string.message_not_exist_bookmark_csvfile), ShadowToast.getTextOfLatestToast());
		confirm(settings, 11);
		waitFor(() -> a.getString(R.string.message_not_exist_bookmark).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(csv.exists());

		CheckBox first = (CheckBox) latest.getAdapter().getView(1, null, latest).findViewById(R.id.rss_item_bookmark_checkbox);
		CheckBox second = (CheckBox) latest.getAdapter().getView(2, null, latest).findViewById(R.id.rss_item_bookmark_checkbox);
		first.performClick();
		// Row 1 holds the newest article, 61, so this export writes one line.
		confirm(settings, 11);
		waitFor(() -> a.getString(R.string.message_finish_bookmark_export).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Files.readAllLines(csv.toPath()).size());

		// The same toast text is expected again, so the old toast is cleared, or the wait would
		// pass at once.
		ShadowToast.reset();
		second.performClick();
		confirm(settings, 11);
		waitFor(() -> a.getString(R.string.message_finish_bookmark_export).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, Files.readAllLines(csv.toPath()).size());

		first.performClick();
		second.performClick();
		// Unchecking both removes the bookmarks, so the import must bring them back.
		assertFalse(feed(a, 1, 0).isBookmark() || feed(a, 1, 1).isBookmark());
		confirm(settings, 10);
		assertEquals(a.getString(R.string.message_finish_bookmark_import), ShadowToast.getTextOfLatestToast());
		assertTrue(feed(a, 1, 0).isBookmark() && feed(a, 1, 1).isBookmark());
		android.database.Cursor c = a.getContentResolver().query(com.lantaro.rssreader.data.DBManager.FeedBookMarkTables.CONTENT_URI,
				new String[] { "feed_title" }, null, null, "feed_id DESC");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// Ordered by feed_id descending, the first row is article 61, and its title survives the
		// CSV round trip unchanged.
		assertEquals("Salt, pepper and \"thyme\"", c.getString(0));
		c.close();
	}

	@Test
	public void reviewOpensTheStorePage() throws Exception {
		MainActivity a = startMain();
		tapTile(openSettings(a), 12);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The last tile sends a view intent for the store URL from resources.
		assertEquals(a.getString(R.string.store_url), intent.getDataString());
	}
}
