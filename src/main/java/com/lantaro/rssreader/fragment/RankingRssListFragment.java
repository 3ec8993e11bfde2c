/*
 * Shows one ranking feed list whose first fetch waits until both the view exists and unlockGetRss
 * has been called. A single loader id serves both that fetch and pull-to-refresh. onRefresh
 * restarts the loader, and onLoadFinished clears old rows when mIsRefresh is set, passes the
 * result to the base class's setPageFeedData, hides the footer and destroys the loader. There is
 * no paging: onUpdate does nothing and the footer is not selectable.
 */
package com.lantaro.rssreader.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.lantaro.rssreader.R;
import com.lantaro.rssreader.RssListArrayAdapter;
import com.lantaro.rssreader.data.LatestRssResult;
import com.lantaro.rssreader.fragment.base.RssListFragment;
import com.lantaro.rssreader.listener.OnMyKeyEventListener;
import com.lantaro.rssreader.listener.OnUserEventListener;
import com.lantaro.rssreader.loader.RssListTaskLoader;
import com.lantaro.rssreader.loader.parameter.RankingRssListRequestParam;
import com.lantaro.rssreader.widget.RefreshableListView;

public class RankingRssListFragment extends RssListFragment
        implements LoaderManager.LoaderCallbacks<LatestRssResult>,
        RssListArrayAdapter.OnChangedBookmark, OnMyKeyEventListener, OnUserEventListener {

    private static final String TAG = RankingRssListFragment.class.getSimpleName();
    private static final int LOADER_ID_RANKING_LIST = 0;

    /**
     * Set before each forced load so that onLoadFinished empties the adapter before adding rows;
     * it is cleared only when non-null data arrives, so a null result leaves it set for the next
     * delivery.
     */
    private boolean mIsRefresh = false;
    private boolean mIsViewCreated = false;
    /**
     * Paired with mIsViewCreated: whichever of unlockGetRss or onViewCreated happens second calls
     * startGetRss, so the fetch never starts before the list view exists.
     */
    private boolean mIsUnlockGetRss = false;

    @Override
    public boolean isFooterSelectable() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the adapter and flags across view recreation, which is why
        // mIsViewCreated is reset in onDestroyView rather than relying on a new object.
        setRetainInstance(true);

        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);

        mAdapter = new RssListArrayAdapter(getActivity(), R.layout.list_item_rss, this);
        // Only registers the loader; the fetch itself is forced later in startGetRss.
        getLoaderManager().initLoader(LOADER_ID_RANKING_LIST, null, this);
    }

    public void unlockGetRss() {
        mIsUnlockGetRss = true;
        if (mIsViewCreated) {
            startGetRss();
        }
    }

    private void startGetRss() {
        setListAdapter(mAdapter);

        // The loader is null once a load has finished with data, because onLoadFinished destroys
        // it; then the adapter already holds rows and only the footer is hidden.
        Loader<?> loader = getLoaderManager().getLoader(LOADER_ID_RANKING_LIST);
        if (loader != null) {
            mIsRefresh = true;
            loader.forceLoad();
            setListShown(false);
        } else {
            dismissFooter();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIsViewCreated = true;
        if (mIsUnlockGetRss) {
            startGetRss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsViewCreated = false;
    }

    @Override
    public void onUpdate() {
        //Do nothing.
    }

    @Override
    public void onRefresh(RefreshableListView listView) {
        mIsRefresh = true;
        // restartLoader builds a new loader through onCreateLoader even after the old one was
        // destroyed, and forceLoad starts the fetch; listView is unused, so callers here pass
        // null.
        getLoaderManager().restartLoader(LOADER_ID_RANKING_LIST, null, this).forceLoad();
    }

    @Override
    public Loader<LatestRssResult> onCreateLoader(int id, Bundle args) {
        RssListTaskLoader loader;
        switch (id) {
            case LOADER_ID_RANKING_LIST:
                loader = new RssListTaskLoader(getActivity(), RankingRssListRequestParam.getInstance());
                break;

            default:
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LatestRssResult> loader, LatestRssResult data) {
        // The list is shown even for a null result, which keeps the loader alive and leaves
        // mIsRefresh unchanged.
        setListShown(true);
        switch (loader.getId()) {
            case LOADER_ID_RANKING_LIST:

                completeUpdate();
                completeRefresh();
                if (data != null) {
                    if (mIsRefresh) {
                        mIsRefresh = false;

                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                    super.setPageFeedData(data);
                    dismissFooter();
                    // After this, getLoader in startGetRss returns null, so a recreated view
                    // reuses the rows instead of fetching again.
                    getLoaderManager().destroyLoader(loader.getId());
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<LatestRssResult> loader) {
    }

    @Override
    public void invisibleSiteListener() {
        //Refresh list
        if (mAdapter != null) {
            // Rows disappear at once; onRefresh also sets mIsRefresh, so the adapter is cleared
            // again when the result arrives.
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            onRefresh(null);
        }
    }

    @Override
    public void onClickUnderButton() {
        setListShown(false);
        onRefresh(null);
    }
}
