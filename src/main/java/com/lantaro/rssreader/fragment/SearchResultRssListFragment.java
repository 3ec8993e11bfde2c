/*
 * Shows search results for a keyword read from the fragment arguments. Two loaders do the work:
 * LOADER_PAGING fetches the next page after the last shown item, and LOADER_REFRESH fetches items
 * relative to the first one. Each result with data goes to the base class's setPageFeedData or
 * refreshFeedData, the footer stays visible while mPageNum is below mPageMax, and the loader is
 * destroyed so a later restartLoader reads the current adapter contents. While the view exists the
 * action bar shows up navigation and a keyword title, and both are restored when the view is
 * destroyed.
 */
package com.lantaro.rssreader.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lantaro.rssreader.R;
import com.lantaro.rssreader.RssListArrayAdapter;
import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.data.LatestRssResult;
import com.lantaro.rssreader.fragment.base.RssListFragment;
import com.lantaro.rssreader.listener.OnMyKeyEventListener;
import com.lantaro.rssreader.loader.RssListTaskLoader;
import com.lantaro.rssreader.loader.parameter.SearchResultRssListRequestParam;
import com.lantaro.rssreader.widget.RefreshableListView;

public class SearchResultRssListFragment extends RssListFragment
        implements LoaderManager.LoaderCallbacks<LatestRssResult>, RssListArrayAdapter.OnChangedBookmark, OnMyKeyEventListener {
    private static final String TAG = "SearchResultRssListFrag";
    private static final boolean D = false;

    /**
     * The two ids must differ because onCreateLoader and onLoadFinished choose the request and the
     * handling by id.
     */
    private static final int LOADER_PAGING = 20;
    private static final int LOADER_REFRESH = 21;

    public static final String FRAGMENT_TAG = "SearchResultRssListFrag";
    public static final String ARG_SEARCH_TITLE = "search_title";

    private String mKeyword;

    /**
     * This is the intended way to create the fragment, because onCreate reads the keyword from the
     * arguments. Without arguments, getArguments() returns null and onCreate throws.
     */
    public static SearchResultRssListFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SEARCH_TITLE, title);

        SearchResultRssListFragment fragment = new SearchResultRssListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean isFooterSelectable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mKeyword = getArguments().getString(ARG_SEARCH_TITLE);

        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
        setRetainInstance(true);
        setHasOptionsMenu(true);

        mAdapter = new RssListArrayAdapter(getActivity(), R.layout.list_item_rss, this);
        // initLoader calls onCreateLoader at once when no loader exists, so the first page's
        // request is built here, with list id 0.
        getLoaderManager().initLoader(LOADER_PAGING, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, typedValue.resourceId holds the colour resource behind the
        // theme's colorBackground, which getColor then reads; the theme must supply it as a
        // resource reference.
        getActivity().getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);
        view.setBackgroundColor(getResources().getColor(typedValue.resourceId));
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSherlockActivity().getSupportActionBar().setTitle(getString(R.string.label_search_title) + mKeyword);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSherlockActivity().getSupportActionBar().setTitle(getString(R.string.app_name));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items other menus added, so only this fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.fragment_search_result, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.search_empty));
        setListAdapter(mAdapter);

        // A null loader means the first page already finished and was destroyed, for example when
        // the retained fragment gets a new view; the footer is then set from the current page
        // counts.
        Loader<?> loader = getLoaderManager().getLoader(LOADER_PAGING);
        if (loader != null) {
            loader.forceLoad();
            setListShown(false);
        } else {
            setFooter();
        }
    }

    @Override
    public void onUpdate() {
        // The new loader requests page mPageNum + 1, continuing from the last row's feed id.
        getLoaderManager().restartLoader(LOADER_PAGING, null, this).forceLoad();
    }

    @Override
    public void onRefresh(RefreshableListView listView) {
        // A true result ends here without starting LOADER_REFRESH.
        if (loadFirstPageIfEmpty()) {
            return;
        }
        getLoaderManager().restartLoader(LOADER_REFRESH, null, this).forceLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Popping the back stack removes this fragment, and onDestroyView then restores
                // the title and the up arrow.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<LatestRssResult> onCreateLoader(int id, Bundle bundle) {
        RssListTaskLoader loader;
        switch (id) {
            case LOADER_PAGING:
                //start list id.
                int listId = 0;
                // For example, with mPageNum 1 and a last row whose feed id is 5021, the request
                // asks for page 2 after id 5021. With an empty adapter it asks for page mPageNum +
                // 1 with id 0.
                if (!mAdapter.isEmpty()) {
                    listId = mAdapter.getItem(mAdapter.getCount() - 1).getFeedId();
                }
                loader = new RssListTaskLoader(getActivity(),
                        SearchResultRssListRequestParam.getInstance(mKeyword, mPageNum + 1, listId));
                break;
            case LOADER_REFRESH:
                // onRefresh makes sure the adapter is not empty, because getItem(0) on an empty list throws.
                FeedData feedData = mAdapter.getItem(0);
                loader = new RssListTaskLoader(getActivity(),
                        SearchResultRssListRequestParam.getInstanceForRefresh(mKeyword, feedData.getFeedId()));
                break;

            default:
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LatestRssResult> loader, LatestRssResult data) {
        // The list is shown even when data is null.
        setListShown(true);
        switch (loader.getId()) {
            case LOADER_PAGING:
                completeUpdate();
                completeRefresh();
                if (data != null) {
                    super.setPageFeedData(data);
                    setFooter();
                } else {
                    // A null result returns before destroyLoader, so the loader stays registered
                    // and onViewCreated may force it again.
                    return;
                }
                break;
            case LOADER_REFRESH:
                completeRefresh();
                if (data != null) {
                    super.refreshFeedData(data);
                    setFooter();
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only with non-null data for a known id.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<LatestRssResult> loader) {
    }

    private void setFooter() {
        // For example, with mPageNum 2 and mPageMax 5 the footer stays visible for more pages;
        // once mPageNum reaches 5 it is hidden.
        if (mPageNum < mPageMax) {
            showFooter();
        } else {
            dismissFooter();
        }
    }

    @Override
    public void invisibleSiteListener() {
        //Refresh list
        mPageNum = 0;
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            onUpdate();
        }
    }

    @Override
    public void onClickUnderButton() {

    }
}
