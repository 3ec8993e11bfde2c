package com.lantaro.rssreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaro.rssreader.R;

/**
 * A ListView with pull-to-refresh. Pulling down from the top of the list farther than
 * PULL_THRESHOLD_DP and releasing calls the listener's onRefresh. A header row says that the
 * refresh is running until completeRefresh hides it.
 */
public class RefreshableListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh(RefreshableListView listView);
	}

	private static final int PULL_THRESHOLD_DP = 80;

	private OnRefreshListener mOnRefreshListener;
	private TextView mRefreshView;
	private boolean mIsRefreshing = false;
	/** Where a pull started, or -1 when the touch did not start at the top of the list. */
	private float mPullStartY = -1;

	public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshableListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The header row is a container that keeps its place; only its text is shown or hidden.
		LinearLayout header = new LinearLayout(context);
		mRefreshView = new TextView(context);
		mRefreshView.setText(R.string.refresh_loading);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		mRefreshView.setPadding(padding, padding, padding, padding);
		mRefreshView.setVisibility(View.GONE);
		header.addView(mRefreshView);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPullStartY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
			if (mPullStartY >= 0 && ev.getY() - mPullStartY > threshold && isAtTop()) {
				startRefresh();
			}
			mPullStartY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mPullStartY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The header row has no height while no refresh runs, and once the list has scrolled it is not
	 * laid out again, so at the top the first visible row may be the one after it.
	 */
	private boolean isAtTop() {
		return getFirstVisiblePosition() <= getHeaderViewsCount() && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private void startRefresh() {
		if (mIsRefreshing || mOnRefreshListener == null) {
			return;
		}
		mIsRefreshing = true;
		mRefreshView.setVisibility(View.VISIBLE);
		mOnRefreshListener.onRefresh(this);
	}

	public void completeRefresh() {
		mIsRefreshing = false;
		mRefreshView.setVisibility(View.GONE);
	}
}
