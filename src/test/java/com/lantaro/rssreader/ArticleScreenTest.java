/*
 * Drives the article screen on Robolectric. Each test starts the main activity and taps a row of
 * the latest tab to open the web view fragment. It then checks the browser help dialogs, the
 * option menu, back-key history, long-press saving and link opening, horizontal flings and volume
 * keys. Three stored toggles gate most of this, so tests write them through set() before open(),
 * and posted work is drained with idle() before each assert.
 */
package com.lantaro.rssreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lantaro.rssreader.data.DataManager;
import com.lantaro.rssreader.data.FeedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreenTest extends AppTestBase {

	private MainActivity activity;
	private FeedData article;

	/**
	 * Runs every task queued on the main looper, so posted fragment transactions, dialog changes
	 * and click handlers finish before the next assert.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes the help-dialog, web-fling and download-confirm toggles in one edit/commit pair; the
	 * tests call it before open() so the newly started activity uses these values.
	 */
	private static void set(boolean help, boolean fling, boolean downloadDialog) {
		DataManager dm = new DataManager(RuntimeEnvironment.getApplication());
		dm.edit();
		dm.setEnableShowBrowserHelpDialog(help);
		dm.setEnableFlingHorizonWhenWeb(fling);
		dm.setEnableShowDownloadDialog(downloadDialog);
		dm.commit();
	}

	/** Starts the app and opens the first latest article; returns its web view. */
	private WebView open() throws Exception {
		activity = startMain();
		article = feed(activity, 1, 0);
		tap(tab(activity, 1).getListView(), 1);
		idle();
		Fragment page = activity.getSupportFragmentManager().findFragmentByTag("CustomWebViewFragment");
		return (WebView) ((ViewGroup) page.getView()).getChildAt(0);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void helpShowsThreeStepsOnFirstOpenAndDontShowStopsIt() throws Exception {
		// No set() call here, so the help toggle keeps its stored value, which shows the help on
		// this first open.
		WebView web = open();
		assertEquals(article.getFeedUrl(), shadowOf(web).getLastLoadedUrl());
		AlertDialog step1 = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.label_browser_help_1_title), shadowOf(step1).getTitle());
		click(step1, DialogInterface.BUTTON_POSITIVE);
		AlertDialog step2 = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.label_browser_help_2_title), shadowOf(step2).getTitle());
		click(step2, DialogInterface.BUTTON_POSITIVE);
		AlertDialog step3 = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.label_browser_help_3_title), shadowOf(step3).getTitle());
		// The negative button of the last step turns the stored help toggle off.
		click(step3, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(new DataManager(activity).getEnableShowBrowserHelpDialog());

		activity.onBackPressed();
		idle();
		// Clearing the recorded dialogs lets the later null check prove that opening a second
		// article showed no help at all.
		ShadowAlertDialog.reset();
		tap(tab(activity, 1).getListView(), 2);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuOpensTheBrowserSharesTitleAndUrlAndReturns() throws Exception {
		set(false, false, false);
		open();
		shadowOf(activity).clickMenuItem(R.id.menu_web);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(article.getFeedUrl(), web.getDataString());

		shadowOf(activity).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT, and that intent's text must
		// carry both the article title and its URL.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains(article.getFeedTitle()) && text.contains(article.getFeedUrl()));

		shadowOf(activity).clickMenuItem(R.id.menu_return);
		idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("CustomWebViewFragment"));
	}

	@Test
	public void backGoesBackInThePageHistoryFirst() throws Exception {
		set(false, false, false);
		WebView web = open();
		ShadowWebView shadow = shadowOf(web);
		visit(web);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With two history entries the back key is consumed and becomes one goBack call instead of
		// leaving the screen.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(web.canGoBack());
		// After one step back there is no earlier page, so a second back press leaves goBack at
		// one call.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadow.getGoBackInvocations());
	}

	/** The article page, then a link followed from it, in the page history. */
	private void visit(WebView web) {
		shadowOf(web).pushEntryToHistory(article.getFeedUrl());
		shadowOf(web).pushEntryToHistory(server.getBaseUrl() + "blog/1.html");
	}

	/**
	 * Sets what the WebView reports under the finger, then fires its long-click listener directly,
	 * as a real long press would.
	 */
	private void longPress(WebView web, int type, String url) {
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
		shadowOf(web).getOnLongClickListener().onLongClick(web);
	}

	@Test
	public void longPressSavesAnImageAfterTheOptionalConfirmAndToastsAFailure() throws Exception {
		// Saving needs write access to external storage, so it is granted before open().
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		set(false, false, true);
		final WebView web = open();
		File folder = new File(Environment.getExternalStorageDirectory(), "download_img");

		longPress(web, WebView.HitTestResult.IMAGE_TYPE, server.getBaseUrl() + "picture.png");
		// With the download-confirm toggle on, the long press first asks, and only the positive
		// button starts the download.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The download finishes later, so the test polls for the success toast instead of checking
		// right away.
		waitFor(() -> activity.getString(R.string.message_img_download).equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		// One non-empty .png file must appear, and its path must be handed to the media scanner.
		assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));

		set(false, false, false);
		WebView again = open();
		ShadowToast.reset();
		// Without the confirm toggle no dialog appears; this URL has no file extension, yet a
		// second file still lands in the folder.
		longPress(again, WebView.HitTestResult.IMAGE_TYPE, server.getBaseUrl() + "img/picture");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.message_img_download), ShadowToast.getTextOfLatestToast());
		assertEquals(2, folder.listFiles(File::isFile).length);
		longPress(again, WebView.HitTestResult.IMAGE_TYPE, server.getBaseUrl() + "missing.png");
		waitFor(() -> activity.getString(R.string.error_img_download).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void longPressOnALinkOpensTheBrowser() throws Exception {
		set(false, false, false);
		WebView web = open();
		longPress(web, WebView.HitTestResult.SRC_ANCHOR_TYPE, server.getBaseUrl() + "blog/2.html");
		assertEquals(server.getBaseUrl() + "blog/2.html", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/**
	 * Sends down, move and up events 10 ms apart, sideways at a fixed height; for dx 250 the
	 * finger goes from x 300 through 425 to 550.
	 */
	private static void fling(WebView web, float dx) {
		long t = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
	}

	@Test
	public void flingsGoBackAndForwardOnlyWhenTheSettingIsOn() throws Exception {
		set(false, false, false);
		WebView web = open();
		visit(web);
		fling(web, 250);
		assertEquals(0, shadowOf(web).getGoBackInvocations());

		set(false, true, false);
		web = open();
		visit(web);
		// With the toggle on, a rightward fling (positive dx) goes back and a leftward one
		// (negative dx) goes forward, one call each.
		fling(web, 250);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		fling(web, -250);
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
	}

	@Test
	public void volumeKeysPageTheArticleOnlyWhenTheSettingIsOn() throws Exception {
		set(false, false, false);
		open();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		// set() leaves the web volume-key toggle alone, so its stored value applies and the key is
		// consumed.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
		// Changing the toggle through the activity's callback takes effect at once, without
		// reopening the article.
		activity.onChangedEnableVolKeyWhenWeb(false);
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
	}
}
