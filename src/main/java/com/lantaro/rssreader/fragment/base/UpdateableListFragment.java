package com.lantaro.rssreader.fragment.base;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lantaro.rssreader.widget.RefreshableListView;
import com.lantaro.rssreader.widget.UpdateableListView;

/**
 * A ListFragment whose list is an UpdateableListView: a footer that loads the next page when
 * tapped, and pull-to-refresh. ListFragment's own list is swapped for it, so setListShown,
 * setEmptyText and setListAdapter work as usual.
 */
public abstract class UpdateableListFragment extends ListFragment
		implements UpdateableListView.OnUpdateListener, RefreshableListView.OnRefreshListener {

	private UpdateableListView mListView;

	/**
	 * Whether the footer can be tapped to load the next page.
	 */
	public abstract boolean isFooterSelectable();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		View list = root.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) list.getParent();
		mListView = new UpdateableListView(getActivity(), isFooterSelectable());
		mListView.setId(android.R.id.list);
		mListView.setOnRefreshListener(this);
		int index = parent.indexOfChild(list);
		parent.removeView(list);
		parent.addView(mListView, index, list.getLayoutParams());
		return root;
	}

	@Override
	public void onDestroyView() {
		mListView = null;
		super.onDestroyView();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (mListView != null && position >= l.getCount() - l.getFooterViewsCount()) {
			mListView.startUpdate();
			onUpdate();
		}
	}

	public void showFooter() {
		if (mListView != null) {
			mListView.addFooter();
		}
	}

	public void dismissFooter() {
		if (mListView != null) {
			mListView.removeFooter();
		}
	}

	public void completeUpdate() {
		if (mListView != null) {
			mListView.finishUpdate();
		}
	}

	public void completeRefresh() {
		if (mListView != null) {
			mListView.completeRefresh();
		}
	}
}
