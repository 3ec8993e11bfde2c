package com.lantaro.rssreader.fragment.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.lantaro.rssreader.R;

/**
 * A SherlockFragment with a grid in the place of a list. The subclass inflates a view that holds
 * the GridView R.id.grid; an adapter set before the view exists is kept until then.
 */
public class SherlockGridFragment extends SherlockFragment {

	private ListAdapter mAdapter;
	private GridView mGridView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mGridView = (GridView) view.findViewById(R.id.grid);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onListItemClick((GridView) parent, v, position, id);
			}
		});
	}

	@Override
	public void onDestroyView() {
		mGridView = null;
		super.onDestroyView();
	}

	public void setListAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		if (mGridView != null) {
			mGridView.setAdapter(adapter);
		}
	}

	public GridView getGridView() {
		return mGridView;
	}

	/**
	 * Called when a tile is tapped.
	 */
	public void onListItemClick(GridView gridView, View v, int position, long id) {
	}
}
