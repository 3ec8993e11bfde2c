/*
 * Lists the newest feed entries page by page, with pull-to-refresh for items newer than the top
 * entry. Two loader ids share one adapter: LOADER_LATEST appends the next page, keyed by
 * mPageNum+1 and the last item's feed id, and LOADER_REFRESH asks for entries newer than item 0. A
 * loader is destroyed only after it delivers data, so a failed load stays registered and is forced
 * again when the view is recreated.
 */
package com.lantaro.rssreader.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.lantaro.rssreader.R;
import com.lantaro.rssreader.RssListArrayAdapter;
import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.data.LatestRssResult;
import com.lantaro.rssreader.fragment.base.RssListFragment;
import com.lantaro.rssreader.listener.OnMyKeyEventListener;
import com.lantaro.rssreader.listener.OnUserEventListener;
import com.lantaro.rssreader.listener.onFragmentListener;
import com.lantaro.rssreader.loader.RssListTaskLoader;
import com.lantaro.rssreader.loader.parameter.LatestRssListRequestParam;
import com.lantaro.rssreader.widget.RefreshableListView;

public class LatestRssListFragment extends RssListFragment implements LoaderManager.LoaderCallbacks<LatestRssResult>, RssListArrayAdapter.OnChangedBookmark, OnMyKeyEventListener, OnUserEventListener{

	private static final int LOADER_LATEST=0;
	private static final int LOADER_REFRESH=1;
	@SuppressWarnings("unused")
	private static final String TAG="LatestRssListFragment";
	@SuppressWarnings("unused")
	private static final boolean D=false;
	
	@Override
	public boolean isFooterSelectable() {
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		setRetainInstance(true);
		// The adapter is created once in onCreate; with the instance retained, its items survive
		// view recreation and are reattached in onViewCreated.
		mAdapter=new RssListArrayAdapter(getActivity(), R.layout.list_item_rss, this);
		getLoaderManager().initLoader(LOADER_LATEST, null, this);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setListAdapter(mAdapter);
		Loader<?> loader;
		loader=getLoaderManager().getLoader(LOADER_LATEST);
		// A LOADER_LATEST still registered has not yet delivered data, because a successful load
		// destroys it, so it is forced again and the list hidden. Otherwise the list is already
		// filled and only the footer is updated.
		if(loader!=null){
			loader.forceLoad();
			setListShown(false);
		}else{
			setFooter();
		}
	}
	
	@Override
	public void onUpdate(){
		// restartLoader drops any current LOADER_LATEST and builds a new one, so the request picks
		// up the current page number and last feed id.
		getLoaderManager().restartLoader(LOADER_LATEST, null, this).forceLoad();
	}
	
	@Override
	public void onRefresh(RefreshableListView listView) {
		if(loadFirstPageIfEmpty()){
			return;
		}
		// LOADER_REFRESH reads item 0 of the adapter, so it is only started when the base check
		// did not handle the empty list.
		getLoaderManager().restartLoader(LOADER_REFRESH, null, this).forceLoad();
	}
	
	@Override
	public Loader<LatestRssResult> onCreateLoader(int id, Bundle bundle) {
		Loader<LatestRssResult> loader=null;
		switch(id){
		case LOADER_LATEST:
			int latestFeedId=0;
			if(!mAdapter.isEmpty()){
				// Paging is keyed by the last shown entry: with page 2 shown and the final item's
				// feed id 1234, the request is page 3 after id 1234. An empty adapter sends id 0
				// with page mPageNum+1.
				latestFeedId=mAdapter.getItem(mAdapter.getCount()-1).getFeedId();
			}
			loader=new RssListTaskLoader(getActivity(), LatestRssListRequestParam.getInstance(mPageNum+1, latestFeedId));
			break;
		case LOADER_REFRESH:
			FeedData latestFeed=mAdapter.getItem(0);
			loader=new RssListTaskLoader(getActivity(), LatestRssListRequestParam.getInstanceForRefresh(latestFeed.getFeedId()));
			break;
		}
		return loader;
		
	}

	@Override
	public void onLoadFinished(Loader<LatestRssResult> loader, LatestRssResult data) {
		setListShown(true);
		switch(loader.getId()){
		case LOADER_LATEST:
			completeUpdate();
			completeRefresh();
			if(data!=null){
				super.setPageFeedData(data);
				setFooter();
				//notify the activity once the first page has loaded
				if(mPageNum==1 && getActivity() instanceof onFragmentListener){
					onFragmentListener listener=(onFragmentListener)getActivity();
					listener.onFinishGetLatestRss();
				}
			}else{/*error*/return;}
			break;
		case LOADER_REFRESH:
			completeRefresh();
			if(data!=null){
				super.refreshFeedData(data);
				setFooter();
			}else{/*error*/return;}
			break;
		default:
			return;
		}
		// Reached only on success; destroying the loader makes the next initLoader or getLoader
		// start from scratch instead of returning cached results.
		getLoaderManager().destroyLoader(loader.getId());
	}

	@Override
	public void onLoaderReset(Loader<LatestRssResult> loader) {
	}

	private void setFooter(){
		// Hides the footer once the last page is shown, for example page 3 of 3, and shows it for
		// page 2 of 3.
		if(mPageNum >= mPageMax){
			dismissFooter();
		}else{
			showFooter();
		}
	}

	@Override
	public void invisibleSiteListener() {
		// The page is reset even when the adapter is null, so the next load starts at page 1;
		// clearing also makes the next request use feed id 0.
		mPageNum=0;
		if(mAdapter!=null){
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
			onUpdate();
		}
	}
	
	@Override
	public void onClickUnderButton() {
		// Hides the list first so the loading state shows while the list reloads from page 1.
		setListShown(false);
		invisibleSiteListener();
	}
	

}
