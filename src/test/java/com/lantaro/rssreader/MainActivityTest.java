package com.lantaro.rssreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.view.ViewPager;

import com.lantaro.rssreader.data.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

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
		assertEquals("2 3 ", left.toString());
	}
}
