/*
 * Drives SampleActivity under Robolectric and reads its first fragment's list after the rows load,
 * after a footer click and after a pull. Each step advances the main looper clock 3 seconds, so
 * posted work that is due runs without real waiting. items writes each adapter entry, with "-" for
 * the null header and footer rows.
 */
package com.lorleto.android.sample;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.lantaro.rssreader.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest {

	private static void wait3s() {
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
	}

	private static String items(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			sb.append(item == null ? "-" : item).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void showsTwoRowsThenTheFooterAppendsAndThePullInserts() {
		// a turn of the screen before the rows come
		SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().recreate().get();
		ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().getFragments().get(0);
		wait3s();
		ListView list = fragment.getListView();
		// "-" is the refresh header and the footer
		assertEquals("- TEST1 TEST2 -", items(list));

		// Position 3 is the footer in "- TEST1 TEST2 -"; the expected list after the click shows
		// TEST3 appended and the footer gone.
		list.performItemClick(null, 3, list.getItemIdAtPosition(3));
		wait3s();
		assertEquals("- TEST1 TEST2 TEST3", items(list));

		// The pull uses the base class helper; TEST0 must appear below the header and above the
		// existing rows.
		AppTestBase.pull(list);
		wait3s();
		assertEquals("- TEST0 TEST1 TEST2 TEST3", items(list));
	}
}
