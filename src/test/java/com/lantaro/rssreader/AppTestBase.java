package com.lantaro.rssreader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lantaro.rssreader.data.FeedData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Callable;

import stub.NewsServer;

/**
 * Starts the news server stand-in on a free port over a copy of stubs/data, and points the app at
 * it (news and self ad). A restart in a test serves the same copy.
 */
public abstract class AppTestBase {

	protected NewsServer server;
	protected File dataDir;

	@Before
	public void startServer() throws Exception {
		if (dataDir == null) {
			dataDir = Files.createTempDirectory("news").toFile();
			for (File f : new File("stubs/data").listFiles()) {
				Files.copy(f.toPath(), new File(dataDir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		server = NewsServer.start(0, dataDir);
		System.setProperty("rssreader.server", server.getBaseUrl());
		System.setProperty("selfad.server", server.getBaseUrl() + "selfad/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts MainActivity and waits until the latest and ranking tabs have their first page. */
	protected static MainActivity startMain() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> rows(activity, 0) > 0 && rows(activity, 1) > 0);
		return activity;
	}

	/** The number of articles a tab's adapter holds (0 before it has one). */
	protected static int rows(MainActivity activity, int position) {
		ListAdapter adapter = tab(activity, position).getListAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	/** The article at an adapter position of a tab. */
	protected static FeedData feed(MainActivity activity, int position, int row) {
		return (FeedData) tab(activity, position).getListAdapter().getItem(row);
	}

	/** Taps a row the way a finger would, header and footer counted in the list position. */
	protected static void tap(ListView list, int listPosition) {
		View row = list.getAdapter().getView(listPosition, null, list);
		list.performItemClick(row, listPosition, list.getItemIdAtPosition(listPosition));
	}

	/** Taps a list's footer with the server down, waits for the error toast, and taps it again with the server back. */
	protected void tapFooterFailingThenAgain(MainActivity a, ListView list) throws Exception {
		server.stop();
		tap(list, list.getCount() - 1);
		waitFor(() -> a.getString(R.string.error_host).equals(ShadowToast.getTextOfLatestToast()));
		startServer();
		tap(list, list.getCount() - 1);
	}

	/** Pulls a list down from its top and lets go. */
	public static void pull(ListView list) {
		float distance = 150 * list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	/** Appends an article to the stand-in's data file. */
	protected void addArticle(int id, int blogId, String title) throws Exception {
		Files.write(new File(dataDir, "news.csv").toPath(),
				("article," + id + "," + blogId + ",2026/12/01 09:00,0," + title + "\n").getBytes("UTF-8"),
				StandardOpenOption.APPEND);
	}

	/** The fragment of a MainActivity tab. */
	protected static ListFragment tab(MainActivity activity, int position) {
		return (ListFragment) activity.mAdapter.getItem(position);
	}

	/** Runs the main looper until the condition holds, while background loads finish. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
