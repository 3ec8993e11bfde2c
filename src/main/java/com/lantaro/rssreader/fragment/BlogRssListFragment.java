/*
 * Lists the RSS entries of one blog page by page, with pull-to-refresh for newer entries. The blog
 * id and name arrive as fragment arguments from newInstance, and onCreate copies them into fields
 * that each loader's request is built from. Two loader ids share the callbacks: the paging loader
 * asks for the page after the inherited mPageNum, and the refresh loader asks for entries newer
 * than the first listed one. The footer is shown only while mPageNum is below mPageMax.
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
import com.lantaro.rssreader.data.BlogData;
import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.data.LatestRssResult;
import com.lantaro.rssreader.fragment.base.RssListFragment;
import com.lantaro.rssreader.listener.OnMyKeyEventListener;
import com.lantaro.rssreader.loader.RssListTaskLoader;
import com.lantaro.rssreader.loader.parameter.BlogRssListRequestParam;
import com.lantaro.rssreader.widget.RefreshableListView;

public class BlogRssListFragment extends RssListFragment implements LoaderManager.LoaderCallbacks<LatestRssResult>, RssListArrayAdapter.OnChangedBookmark, OnMyKeyEventListener {
	
	private static final boolean D = false;
	
	private static final String TAG = "BlogRssListFragment";
	
	public static final String ARG_BLOG_ID = "blog_id";
	public static final String ARG_BLOG_NAME = "blog_name";
	
	// Loaderを識別するID
	private static final int LOADER_PAGING = 10;
	private static final int LOADER_REFRESH = 11;

	public static final String FRAGMENT_TAG = "BlogRssListFragment";
	
	private int mBlogId;
	private String mBlogName;
	
	/**
	 * Both values are stored as arguments so they survive when the framework recreates the
	 * fragment through its no-argument constructor.
	 */
	public static BlogRssListFragment newInstance(BlogData blog) {
		Bundle args = new Bundle();
		args.putInt(ARG_BLOG_ID, blog.getId());
		args.putString(ARG_BLOG_NAME, blog.getBlogTitle());
		
		BlogRssListFragment fragment = new BlogRssListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public boolean isFooterSelectable() {
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// getArguments() is null unless the fragment was built with newInstance, so these reads
		// require that factory.
		mBlogId = args.getInt(ARG_BLOG_ID);
		mBlogName = args.getString(ARG_BLOG_NAME);
		
		
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		
		// OptionMenuの操作を行う場合は呼び出す必要あり
    	setHasOptionsMenu(true);
		
		mAdapter = new RssListArrayAdapter(
				getActivity(), R.layout.list_item_rss, this);
		// Each new paging loader requests the page after mPageNum, the last page loaded.
		getLoaderManager().initLoader(LOADER_PAGING, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorBackground attribute to a resource id and paints the view with
        // that color, giving the list an opaque background in the current theme.
        getActivity().getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);
        view.setBackgroundColor(getResources().getColor(typedValue.resourceId));
        
		// The up button and the blog name are set while the view exists, and onDestroyView resets
		// them to the app title.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSherlockActivity().getSupportActionBar().setTitle(mBlogName);
		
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
		// Clearing the menu removes every item added by the activity or by other fragments while
		// this one is shown.
		menu.clear();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setEmptyText(getString(R.string.blog_rss_empty));
		
		setListAdapter(mAdapter);
		// The paging loader is destroyed once a non-null result is handled, so a non-null loader
		// here means no page has arrived since it was created. In that case the request runs again
		// with the progress view; otherwise the adapter already holds data and only the footer is
		// updated.
		final Loader<?> loader = getLoaderManager().getLoader(LOADER_PAGING);
		if (loader != null) {
			loader.forceLoad();
			setListShown(false);
		} else {
			setFooter();
		}
	}
	
	/**
	 * ページング実行
	 */
	@Override
	public void onUpdate() {
		// restartLoader replaces any loader with this id by a new one from onCreateLoader, and
		// forceLoad starts its request right away.
		getLoaderManager().restartLoader(LOADER_PAGING, null, this).forceLoad();
	}
	
	/**
	 * リフレッシュ実行
	 */
	@Override
	public void onRefresh(RefreshableListView listView) {
		// A true result ends here without creating the refresh loader, whose onCreateLoader reads
		// the first adapter item.
		if (loadFirstPageIfEmpty()) {
			return;
		}
		getLoaderManager().restartLoader(LOADER_REFRESH, null, this).forceLoad();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up pops this fragment off the back stack, returning to the previous screen.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public Loader<LatestRssResult> onCreateLoader(int id, Bundle args) {

		RssListTaskLoader loader = null;
		switch (id) {
		case LOADER_PAGING:
			// Example: with mPageNum 2 the request asks for page 3 of this blog.
			loader = new RssListTaskLoader(getActivity(), BlogRssListRequestParam.getInstance(mBlogId, mPageNum + 1));
			break;

		case LOADER_REFRESH:
			// Refresh asks for entries newer than the first item's feed id; onRefresh makes sure the
			// adapter holds at least one item.
			FeedData feed = mAdapter.getItem(0);
			loader = new RssListTaskLoader(getActivity(),
					BlogRssListRequestParam.getInstanceForRefresh(mBlogId, feed.getFeedId()));
			break;
		}
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<LatestRssResult> loader,
			LatestRssResult data) {
		setListShown(true);
		switch (loader.getId()) {
		case LOADER_PAGING:
			// A paging result ends both the paging and refresh indicators, while a refresh result
			// ends only the refresh one.
			completeUpdate();
			completeRefresh();
			if (data != null) {
				super.setPageFeedData(data);
				
				setFooter();
				
			} else {
				// A null result returns before destroyLoader, so the failed loader stays
				// registered, and a recreated view finds it in onViewCreated and requests again.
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
		
		// Destroying the loader makes the next restartLoader call onCreateLoader again, which
		// asks for the page after the one just loaded.
		getLoaderManager().destroyLoader(loader.getId());
	}
	
	@Override
	public void onLoaderReset(Loader<LatestRssResult> loader) {
	}
	
	private void setFooter() {
		// Example: after page 3 of 5 the footer stays visible for the next page; at 5 of 5 it is
		// removed.
		if (mPageNum < mPageMax) {
			showFooter();
		} else {
			dismissFooter();
		}
	}
	
	@Override
	public void invisibleSiteListener() {
		// Resetting the page number to 0 makes onUpdate's loader request page 1, so the list
		// reloads from the start after the hidden-site set changes.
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
