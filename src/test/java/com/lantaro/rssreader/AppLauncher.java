/*
 * Runs two Robolectric entries. Each builds an activity with setup(), waits for its content,
 * prints the shown rows to standard output and writes a PNG of the window's decor view. Both rely
 * on AppTestBase's @Before having started the server and set the system properties the app reads.
 */
package com.lantaro.rssreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;

import com.lantaro.rssreader.data.FeedData;
import com.lorleto.android.sample.SampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way its host would, against the news server stand-in: MainActivity, then
 * SampleActivity. Prints what each screen shows and saves a screenshot under target/. Not part
 * of the test suite; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTestBase {

	@Test
	public void startMainActivity() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Waits only for the first tab's first page to be in the adapter. The other tabs may still
		// be loading.
		waitFor(() -> tab(activity, 0).getListAdapter() != null && !tab(activity, 0).getListAdapter().isEmpty());
		System.out.println("== MainActivity, news server stand-in at " + server.getBaseUrl());
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// The current tab's title is printed in brackets and the others padded with spaces, so
			// the titles line up.
			System.out.println((i == pager.getCurrentItem() ? "[" : " ") + pager.getAdapter().getPageTitle(i)
					+ (i == pager.getCurrentItem() ? "]" : " "));
		}
		ListAdapter rows = tab(activity, pager.getCurrentItem()).getListAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Every row of an article tab is assumed to be a FeedData; the adapter holds no header
			// or footer rows.
			FeedData feed = (FeedData) rows.getItem(i);
			System.out.println((feed.isBookmark() ? "[x] " : "[ ] ") + feed.getDate() + "  " + feed.getViewCount()
					+ " views  " + feed.getFeedTitle() + "  (" + feed.getBlogTitle() + ")" + (feed.isAlreadyRead() ? "  read" : ""));
		}
		shoot(activity, "target/main-activity.png");
	}

	@Test
	public void startSampleActivity() throws Exception {
		SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
		// No condition is waited on here. The looper runs for three seconds of simulated time, and
		// whatever has loaded by then is printed.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		// Takes the activity's first fragment and assumes it is a ListFragment.
		ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().getFragments().get(0);
		System.out.println("== SampleActivity");
		for (int i = 0; i < fragment.getListView().getCount(); i++) {
			Object item = fragment.getListView().getItemAtPosition(i);
			// Counts go through the ListView, so header and footer positions appear here and
			// return null items.
			System.out.println(item == null ? "(header or footer)" : item);
		}
		shoot(activity, "target/sample-activity.png");
	}

	/**
	 * Idles the looper first so that pending layout and drawing run before the capture. At xhdpi
	 * (density 2), the 360dp width of the qualifiers gives a 720-pixel-wide bitmap.
	 */
	private static void shoot(Activity activity, String path) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(path));
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + path);
	}
}
