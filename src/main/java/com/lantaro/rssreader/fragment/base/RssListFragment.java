package com.lantaro.rssreader.fragment.base;

import android.content.ContentUris;
import android.database.Cursor;
import android.support.v4.app.Watson.OnCreateOptionsMenuListener;
import android.support.v4.app.Watson.OnOptionsItemSelectedListener;
import android.support.v4.app.Watson.OnPrepareOptionsMenuListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lantaro.rssreader.MainActivity;
import com.lantaro.rssreader.RssListArrayAdapter;
import com.lantaro.rssreader.data.AlreadyReadFeedData;
import com.lantaro.rssreader.data.DBManager;
import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.data.LatestRssResult;
import com.lantaro.rssreader.listener.onFragmentListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The part the article lists share: the adapter and paging state, hiding the articles of blogs in
 * the invisible-site table, the read and bookmark marks, and the ActionBarSherlock menu callbacks
 * that the host activity dispatches.
 */
public abstract class RssListFragment extends UpdateableListFragment implements
		OnCreateOptionsMenuListener, OnPrepareOptionsMenuListener, OnOptionsItemSelectedListener {

	protected RssListArrayAdapter mAdapter;
	protected int mPageNum;
	protected int mPageMax;

	/**
	 * Reloads the list without the articles of hidden blogs.
	 */
	public abstract void invisibleSiteListener();

	public SherlockFragmentActivity getSherlockActivity() {
		return (SherlockFragmentActivity) getActivity();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	public void onPrepareOptionsMenu(Menu menu) {
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * Appends a page and takes its page number and last page.
	 */
	protected void setPageFeedData(LatestRssResult data) {
		mPageNum = data.getPage();
		mPageMax = data.getMaxPage();
		List<Integer> invisibleBlogIds = getInvisibleBlogIds();
		for (FeedData feed : data.getRssList()) {
			if (!invisibleBlogIds.contains(feed.getBlogId())) {
				mAdapter.add(feed);
			}
		}
	}

	/**
	 * Puts the newer articles on top, in the order the server sent them.
	 */
	protected void refreshFeedData(LatestRssResult data) {
		List<Integer> invisibleBlogIds = getInvisibleBlogIds();
		int top = 0;
		for (FeedData feed : data.getRssList()) {
			if (!invisibleBlogIds.contains(feed.getBlogId())) {
				mAdapter.insert(feed, top++);
			}
		}
	}

	/**
	 * A pull on an empty list has nothing to be newer than, so it loads page 1 as the start does.
	 * Returns whether it did.
	 */
	protected boolean loadFirstPageIfEmpty() {
		if (!mAdapter.isEmpty()) {
			return false;
		}
		mPageNum = 0;
		onUpdate();
		return true;
	}

	private List<Integer> getInvisibleBlogIds() {
		List<Integer> ids = new ArrayList<Integer>();
		Cursor c = getActivity().getContentResolver().query(DBManager.InvisibleSiteTables.CONTENT_URI,
				new String[] { DBManager.InvisibleSiteTables._ID }, null, null, null);
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		return ids;
	}

	public void setAlreadyRead(int feedId) {
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			if (mAdapter.getItem(i).getFeedId() == feedId) {
				mAdapter.getItem(i).setAlreadyRead(true);
			}
		}
	}

	/**
	 * Copies the bookmark mark of one article onto the same article in this list.
	 */
	public void setBookmark(FeedData data) {
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			if (mAdapter.getItem(i).getFeedId() == data.getFeedId()) {
				mAdapter.getItem(i).setBookmark(data.isBookmark());
			}
		}
	}

	public void adapterNotifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Checks (add) or unchecks the given articles after an import or a delete in the bookmark tab.
	 */
	public void bookmarkListener(List<Integer> ids, boolean add) {
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			if (ids.contains(mAdapter.getItem(i).getFeedId())) {
				mAdapter.getItem(i).setBookmark(add);
			}
		}
		adapterNotifyDataSetChanged();
	}

	/**
	 * A checkbox saves or deletes the bookmark, and every tab shows the new state.
	 */
	public void onChanged(FeedData item, boolean isChecked) {
		item.setBookmark(isChecked);
		if (isChecked) {
			getActivity().getContentResolver().insert(DBManager.FeedBookMarkTables.CONTENT_URI,
					item.createContentValues());
		} else {
			getActivity().getContentResolver().delete(
					ContentUris.withAppendedId(DBManager.FeedBookMarkTables.CONTENT_FEED_URI, item.getFeedId()),
					null, null);
		}
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).reflectionBookmarkCheck(item);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Object item = l.getItemAtPosition(position);
		if (item instanceof FeedData && getActivity() instanceof onFragmentListener) {
			FeedData feed = (FeedData) item;
			// The read mark is stored and the row recolored before the activity gets the feed.
			getActivity().getContentResolver().insert(DBManager.FeedAlreadyReadTables.CONTENT_URI,
					new AlreadyReadFeedData(feed).createContentValues());
			feed.setAlreadyRead(true);
			mAdapter.setAlreadyReadColor(v);
			((onFragmentListener) getActivity()).onFeedClick(feed);
		}
	}

	/**
	 * The volume keys scroll the list by its height.
	 */
	public boolean onMyKeyDown(KeyEvent event) {
		int direction;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			direction = 1;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			direction = -1;
			break;
		default:
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			ListView listView = getListView();
			listView.smoothScrollBy(direction * listView.getHeight() * MainActivity.SCROLL_DISTANCE_COEF,
					MainActivity.SCROLL_DURATION_MS);
		}
		return true;
	}
}
