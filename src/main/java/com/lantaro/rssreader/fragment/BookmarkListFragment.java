/*
 * Shows the bookmarked feed entries stored in a content provider and lets the user open them or
 * delete several at once. A CursorLoader on the bookmark table feeds the adapter, which swaps in
 * each cursor as it arrives. Checking rows in the adapter starts an action mode whose title counts
 * the checked rows. Its delete action removes each checked bookmark, finishes the mode, which
 * clears the checks, and reports the deleted ids to the hosting activity. Opening an entry records
 * it as already read before handing it to the activity.
 */
package com.lantaro.rssreader.fragment;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lantaro.rssreader.MainActivity;
import com.lantaro.rssreader.R;
import com.lantaro.rssreader.SelectableSimpleCursorAdapter;
import com.lantaro.rssreader.data.AlreadyReadFeedData;
import com.lantaro.rssreader.data.DBManager;
import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.listener.OnMyKeyEventListener;
import com.lantaro.rssreader.listener.onFragmentListener;

import java.util.ArrayList;
import java.util.Arrays;

public class BookmarkListFragment extends SherlockListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SelectableSimpleCursorAdapter.OnCheckedChangedItemListener, OnMyKeyEventListener {

    private SelectableSimpleCursorAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fragment across configuration changes, yet the adapter
        // is rebuilt and the loader re-registered each time onViewCreated runs.
        setRetainInstance(true);
        getSherlockActivity().getSupportActionBar()
                .setDisplayHomeAsUpEnabled(false);

        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setEmptyText(getString(R.string.bookmark_empty));

        // The adapter starts without a cursor. The columns date, feed_title and blog_title map in
        // order to the three views of each row.
        mAdapter = new SelectableSimpleCursorAdapter(getActivity(),
                R.layout.list_item_bookmark, null, new String[] {
                        "date",
                        "feed_title",
                        "blog_title" },
                new int[] { R.id.rss_item_date, R.id.rss_item_title,
                        R.id.rss_item_blog }, 0);
        mAdapter.setCheckedChangedItemListener(this);
        setListAdapter(mAdapter);

        // Id 0 is the only loader id used, so onCreateLoader ignores its id argument.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), DBManager.FeedBookMarkTables.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the CursorLoader owns and closes the cursors
        // it delivers.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor on reset keeps the adapter from reading a cursor the loader is about
        // to close.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (getActivity() instanceof onFragmentListener) {
            onFragmentListener listener = (onFragmentListener) getActivity();
            // The adapter returns its cursor moved to this position, so FeedData reads the clicked
            // row.
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            FeedData feed = FeedData.createInstance(cursor);

            // The entry is stored as read and its row is recolored before the activity opens it,
            // so the list shows it as read without waiting for a reload.
            getActivity().getContentResolver().insert(
                    DBManager.FeedAlreadyReadTables.CONTENT_URI,
                    new AlreadyReadFeedData(feed).createContentValues());
            feed.setAlreadyRead(true);
            ((SelectableSimpleCursorAdapter) getListAdapter())
                    .setAlreadyReadColor(v);
            listener.onFeedClick(feed);
        }
    }

    @Override
    public void onCheckedChangedItem(CompoundButton buttonView,
            boolean isChecked, int feedId) {
        if (getActivity() instanceof onFragmentListener) {
            onFragmentListener listener = (onFragmentListener) getActivity();
            // The first checked row starts the action mode, and later changes reuse the existing
            // mode.
            if (listener.getActionMode() == null) {
                listener
                        .onStartActionMode(new DeleteBookmarkActionMode());
            }
            // Unchecking the last row closes the mode; otherwise the title shows the count through
            // the format string, so three checked rows fill it with 3.
            if (mAdapter.getCheckedSize() == 0) {
                listener.onFinishActionMode();
            } else {
                listener.getActionMode().setTitle(
                        String.format(getString(R.string.bookmark_title_format),
                                mAdapter.getCheckedSize()));
            }
        }
    }

    /**
     * Lets the activity redraw the rows; this does nothing before onViewCreated has built the
     * adapter.
     */
    public void adapterNotifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClickUnderButton() {
    }

    @Override
    public boolean onMyKeyDown(KeyEvent event) {
        // As in the blog list, only keys other than volume up and down return false, and key-up
        // events of those two keys count as handled without scrolling.
        boolean handled = true;
        switch (event.getKeyCode()) {
        case (KeyEvent.KEYCODE_VOLUME_DOWN):
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                ListView listView = getListView();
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

    private class DeleteBookmarkActionMode implements ActionMode.Callback {

        private static final int MENU_DELETE = Menu.NONE;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.menu_delete)
                    .setIcon(R.drawable.menu_delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
            case MENU_DELETE:
                // A checked id of -1 stands for a bookmark whose feed id is -1. Such a bookmark is
                // deleted by its row id through CONTENT_URI, using the first adapter row found
                // with that feed id, while every other id is deleted by feed id through
                // CONTENT_FEED_URI.
                Integer[] deleteIds = mAdapter.getCheckedIds();
                for (int deleteId : deleteIds) {
                    if (deleteId == -1) {
                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            final Cursor cursor = (Cursor) mAdapter.getItem(i);
                            final FeedData feed = FeedData
                                    .createInstance(cursor);

                            if (feed.getFeedId() == -1) {
                                Uri deleteUri = ContentUris.withAppendedId(
                                        DBManager.FeedBookMarkTables.CONTENT_URI,
                                        feed.getId());
                                getActivity().getContentResolver().delete(
                                        deleteUri, null, null);
                                // This break leaves only the inner scan, so each -1 in deleteIds
                                // removes the first matching row it finds.
                                break;
                            }
                        }
                    } else {
                        Uri deleteUri = ContentUris.withAppendedId(
                                DBManager.FeedBookMarkTables.CONTENT_FEED_URI,
                                deleteId);
                        getActivity().getContentResolver().delete(deleteUri,
                                null, null);
                    }
                }
                Toast.makeText(getActivity(),
                        R.string.message_bookmark_delete, Toast.LENGTH_SHORT)
                        .show();
                // Finishing the mode calls onDestroyActionMode, which clears the checked set;
                // deleteIds was read before this, so it still holds the ids reported below.
                mode.finish();

                if (getActivity() instanceof onFragmentListener) {
                    onFragmentListener listener = (onFragmentListener) getActivity();
                    listener.deleteBookmark(new ArrayList<Integer>(
                            Arrays.asList(deleteIds)));
                }
                break;
            default:
                break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Checks are cleared whenever the mode ends, whether through the delete action or when
            // the user dismisses it.
            mAdapter.clearChecked();
        }
    }

}
