/*
 * Shows one list fragment that fakes slow data loading: the activity puts MyFragment in its
 * content area, the fragment fills its adapter three seconds after its view exists, and both the
 * refresh and the update callbacks wait three more seconds through the same Handler before adding
 * a row and reporting completion. Pending runnables are dropped when the view goes away.
 */
package com.lorleto.android.sample;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.lantaro.rssreader.fragment.base.UpdateableListFragment;
import com.lantaro.rssreader.widget.RefreshableListView;

public class SampleActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
			.replace(android.R.id.content, new MyFragment())
			.commit();
	}

	public static class MyFragment extends UpdateableListFragment {
		private static final String TAG = "MyFragment";

		private ArrayAdapter<String> adapter;
		/**
		 * Created while the fragment is constructed on the main thread, so every posted runnable
		 * runs there and may change the adapter and list directly.
		 */
		private Handler mHandler = new Handler();

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					adapter = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_list_item_1);
					adapter.add("TEST1");
					adapter.add("TEST2");
					setListAdapter(adapter);

					// Runs only after the adapter is set, so the footer appears under the first
					// two rows.
					showFooter();
				}
			}, 3000);
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// the delayed rows belong to this view
			mHandler.removeCallbacksAndMessages(null);
		}

		@Override
		public boolean isFooterSelectable() {
			return true;
		}

		@Override
		public void onRefresh(RefreshableListView lv) {
			Log.d(TAG, "onRefresh");
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Inserting at position 0 puts the refreshed row at the top, above TEST1 and
					// TEST2.
					adapter.insert("TEST0", 0);
					completeRefresh();
				}
			}, 3000);
		}

		@Override
		public void onUpdate() {
			Log.d(TAG, "onUpdate");
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					adapter.add("TEST3");
					// The footer is hidden before completeUpdate so the list ends on the new TEST3
					// row.
					dismissFooter();
					completeUpdate();
				}
			}, 3000);
		}
	}
}
