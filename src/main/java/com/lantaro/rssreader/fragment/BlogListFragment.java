/*
 * Shows the list of blogs fetched over the network and lets the user mark each blog as an
 * invisible site through a checkbox backed by a content provider. onCreate builds the adapter and
 * registers the loader. onViewCreated forces a load only while no adapter is set, and
 * onLoadFinished fills the adapter once and attaches it, so a retained instance does not fetch
 * again when its view is recreated. Row clicks and checkbox changes are passed to the hosting
 * activity, and the volume keys scroll the list.
 */
package com.lantaro.rssreader.fragment;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.lantaro.rssreader.MainActivity;
import com.lantaro.rssreader.R;
import com.lantaro.rssreader.data.BlogData;
import com.lantaro.rssreader.data.BlogListResult;
import com.lantaro.rssreader.data.DBManager;
import com.lantaro.rssreader.http.Requests;
import com.lantaro.rssreader.listener.OnMyKeyEventListener;
import com.lantaro.rssreader.listener.onFragmentListener;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.UnknownHostException;

public class BlogListFragment extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<BlogListResult>, OnMyKeyEventListener {

	private static final int LOADER_ID_BLOG_LIST = 0;

	private BlogListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mAdapter and its items across configuration changes, which
		// is why onViewCreated and onLoadFinished test getListAdapter() before loading or filling.
		setRetainInstance(true);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(
				false);
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
				false);

		mAdapter = new BlogListAdapter(getActivity(),
				R.layout.list_item_blogs);
		// AsyncGetBlogListTask does not override onStartLoading, so registering it here does not
		// start a fetch; the request begins when onViewCreated calls forceLoad.
		getLoaderManager().initLoader(LOADER_ID_BLOG_LIST, null, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A non-null adapter means a retained instance already holds the list, so no new request
		// is made.
		if (getListAdapter() == null) {
			getLoaderManager().getLoader(LOADER_ID_BLOG_LIST).forceLoad();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The click is ignored when the host activity does not implement onFragmentListener.
		if (getActivity() instanceof onFragmentListener) {
			onFragmentListener listener = (onFragmentListener) getActivity();
			BlogData item = (BlogData) getListAdapter().getItem(position);
			listener.onBlogClick(item);
		}
	}

	@Override
	public Loader<BlogListResult> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader<BlogListResult> loader = null;
		switch (id) {
		case LOADER_ID_BLOG_LIST:
			loader = new AsyncGetBlogListTask(getActivity());
			break;
		default:
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<BlogListResult> loader,
			BlogListResult data) {
		// This runs even when data is null after a failed fetch, so the progress indicator gives
		// way to the empty list.
		setListShown(true);
		// The adapter is filled only the first time. A later result that arrives while an adapter
		// is attached is dropped, which keeps items from being added twice.
		if (data != null && getListAdapter() == null) {
			for (BlogData blogData : data.getBlogList()) {
				mAdapter.add(blogData);
			}
			setListAdapter(mAdapter);
		}
	}

	@Override
	public void onLoaderReset(Loader<BlogListResult> loader) {
	}

	@Override
	public void onClickUnderButton() {
	}

	@Override
	public boolean onMyKeyDown(KeyEvent event) {
		// Only keys other than volume up and down return false and reach the caller's default
		// handling. Key-up events of the two volume keys still count as handled, although they do
		// not scroll.
		boolean handled = true;
		switch (event.getKeyCode()) {
		case (KeyEvent.KEYCODE_VOLUME_DOWN):
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				ListView listView = getListView();
				// The scroll distance is the list height times the coefficient; with a height of
				// 800 pixels and a coefficient of 1, the list moves one screen down.
				int y = listView.getHeight() * MainActivity.SCROLL_DISTANCE_COEF;
				listView.smoothScrollBy(y, MainActivity.SCROLL_DURATION_MS);
			}
			break;
		case (KeyEvent.KEYCODE_VOLUME_UP):
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				ListView listView = getListView();
				int y = listView.getHeight() * MainActivity.SCROLL_DISTANCE_COEF;
				listView.smoothScrollBy(-y, MainActivity.SCROLL_DURATION_MS);
			}
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * Binds each blog to a row with its title and a checkbox whose state mirrors whether the blog
	 * has a row in the invisible-site table.
	 */
	private class BlogListAdapter extends ArrayAdapter<BlogData> {

		private LayoutInflater inflater;
		private int layoutId;

		public BlogListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout view;

			if (convertView == null) {
				view = (LinearLayout) inflater.inflate(layoutId, parent, false);
			} else {
				view = (LinearLayout) convertView;
			}

			final BlogData data = getItem(position);

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(data.getBlogTitle());

			CheckBox check = (CheckBox) view.findViewById(R.id.check);
			// The listener is cleared before setChecked so that binding a recycled row does not
			// fire the previous row's listener and insert or delete a record.
			check.setOnCheckedChangeListener(null);
			Cursor cursor = getActivity().getContentResolver().query(
					ContentUris.withAppendedId(
							DBManager.InvisibleSiteTables.CONTENT_URI, data
									.getId()), null, null, null, null);
			// A row for this blog id in the invisible-site table means the blog is hidden, so the
			// box is checked; a null or empty cursor leaves it unchecked.
			if (cursor != null && cursor.moveToNext()) {
				check.setChecked(true);
			} else {
				check.setChecked(false);
			}
			if (cursor != null) {
				cursor.close();
			}
			check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// Checking inserts the blog's values into the invisible-site table,
							// and unchecking deletes the row at the URI ending in the blog id. In
							// both cases the activity is then told that the hidden set changed.
							if (isChecked) {
								getActivity().getContentResolver().insert(
										DBManager.InvisibleSiteTables.CONTENT_URI,
										data.createContentValues());

							} else {
								Uri uri = ContentUris.withAppendedId(
										DBManager.InvisibleSiteTables.CONTENT_URI,
										data.getId());
								getActivity().getContentResolver().delete(
										uri, null, null);
							}
							((onFragmentListener) getActivity()).invisibleSiteListener();
						}
					});
			return view;
		}
	}

	/**
	 * Runs the blog-list request on a background thread. Network and other exceptions are logged
	 * and turn into a null result, which onLoadFinished treats as nothing to show.
	 */
	public static class AsyncGetBlogListTask extends
			AsyncTaskLoader<BlogListResult> {
		private static final String TAG = "AsyncGetBlogListTask";

		public AsyncGetBlogListTask(Context context) {
			super(context);
		}

		@Override
		public BlogListResult loadInBackground() {
			BlogListResult blogs = null;
			try {
				blogs = Requests.blogList();
			} catch (ConnectException e) {
				Log.e(TAG, e.toString());
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.toString());
			} catch (UnknownHostException e) {
				Log.e(TAG, e.toString());
			} catch (Exception e) {
				Log.e(TAG, "Exception", e);
			}
			return blogs;
		}
	}

}
