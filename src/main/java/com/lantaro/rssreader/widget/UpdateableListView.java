/*
 * Adds to RefreshableListView a footer row with a progress bar and a label for loading more items.
 * The footer is inflated lazily and cached in fields that addFooter, removeFooter, startUpdate and
 * finishUpdate share.
 */
package com.lantaro.rssreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantaro.rssreader.R;

public class UpdateableListView extends RefreshableListView {
	/**
	 * Set only by the flag constructor; the XML constructors leave it false.
	 */
	private boolean mIsFooterSelectable = false;
	private View mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterTextView;
	
	public interface OnUpdateListener {
		public void onUpdate();
	}

	public UpdateableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UpdateableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UpdateableListView(Context context, boolean isFooterSelectable) {
		super(context);
		mIsFooterSelectable = isFooterSelectable;
	}
	
	public void addFooter() {
		// Any existing footer, not only this one, blocks adding, so repeated calls attach at most
		// one.
		if(getFooterViewsCount() <= 0) {
			View v = getFooterView();
			addFooterView(v, null, isFooterSelectable());
		}
	}
	
	public void removeFooter() {
		View v = getFooterView();
		if(v != null) {
			removeFooterView(getFooterView());
		}
	}
	
	public void startUpdate() {
		// Expects addFooter to have inflated the footer first, since the cached views are read
		// directly.
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.update_loading);
	}
	
	public void finishUpdate() {
		if(mFooterView != null) {
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterTextView.setText(R.string.next_read);
		}
	}
	
	public boolean isFooterSelectable() {
		return mIsFooterSelectable;
	}
	
	public boolean isShowFooter() {
		// True once inflated, even after removeFooter detaches the view.
		return mFooterView != null;
	}
	
	private View getFooterView() {
		// Inflates once; later calls, including those from removeFooter, reuse the cached view.
		if(mFooterView == null) {
			LayoutInflater factory = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mFooterView = factory.inflate(R.layout.updateable_list_footer, null);
			mFooterProgress = (ProgressBar)mFooterView.findViewById(R.id.updateable_list_progress);
			mFooterTextView = (TextView)mFooterView.findViewById(R.id.updateable_list_text);
		}
		return mFooterView;
	}
}
