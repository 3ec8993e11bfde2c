/*
 * Turns GestureDetector callbacks into four direction callbacks. Only onFling does any work. It
 * measures the straight-line distance between the down and up points, ignores flings no longer
 * than the fling_min dimension, and sorts the angle into eight 45-degree sectors. Right, down,
 * left and up flings are forwarded, while diagonal flings return false. The other callbacks return
 * false or do nothing.
 */
package com.lantaro.rssreader.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lantaro.rssreader.R;

public class MyGestureListener implements GestureDetector.OnGestureListener {

	/**
	 * Whatever a method here returns becomes onFling's return value, which tells the detector
	 * whether the fling was consumed.
	 */
	public interface OnGestureDetailListener {
		public boolean onFlingToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
		public boolean onFlingToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
		public boolean onFlingToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
		public boolean onFlingToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
	}
	
	private OnGestureDetailListener mListener;
	/**
	 * The distance threshold in pixels is read once from the fling_min dimension resource when the
	 * listener is constructed.
	 */
	private double mFlingMin;
	
	public MyGestureListener(Context context, OnGestureDetailListener listener) {
		mListener = listener;
		mFlingMin = context.getResources().getDimension(R.dimen.fling_min);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean consumed = false;
		// With no listener set, every fling is reported as not consumed.
		if (mListener == null) { return consumed; }
		
		float diffX = e2.getX() - e1.getX();
		float diffY = e2.getY() - e1.getY();
		// Example: a movement of (30, 40) gives dist 50, which passes only if mFlingMin is below
		// 50.
		double dist = Math.sqrt(diffX * diffX + diffY * diffY);
		if (mFlingMin < dist) {
			// Direction is split into eight sectors of PI/4; diagonal sectors are ignored
			double rot = Math.atan2(diffY, diffX);
			// Screen y grows downward, so a positive angle points down. A movement of (0, 100)
			// gives atan2 = PI/2, which falls in the 3PI/8 to 5PI/8 sector and goes to
			// onFlingToBottom.
			final double PI = Math.PI;
			if (-PI / 8.0 <= rot && rot < 1.0 * PI / 8.0) {
				consumed = mListener.onFlingToRight(e1,  e2, velocityX, velocityY);
			} else if (1.0 * PI / 8.0 <= rot && rot < 3.0 * PI / 8.0) {
				consumed = false;
			} else if (3.0 * PI / 8.0 <= rot && rot < 5.0 * PI / 8.0) {
				consumed = mListener.onFlingToBottom(e1, e2, velocityX, velocityY);
			} else if (5.0 * PI / 8.0 <= rot && rot < 7.0 * PI / 8.0) {
				consumed = false;
			} else if (7.0 * PI / 8.0 <= rot && rot <= 8.0 * PI / 8.0) {
				// atan2 returns values from -PI to PI, so the leftward sector is split across both
				// ends. A movement of (-100, 0) gives PI, which lands here.
				consumed = mListener.onFlingToLeft(e1, e2, velocityX, velocityY);
			} else if (-3.0 * PI / 8.0 <= rot && rot < -1.0 * PI / 8.0) {
				consumed = false;
			} else if (-5.0 * PI / 8.0 <= rot && rot < -3.0 * PI / 8.0) {
				// Negative angles point up on screen. A movement of (0, -100) gives -PI/2 and goes
				// to onFlingToTop.
				consumed = mListener.onFlingToTop(e1, e2, velocityX, velocityY);
			} else if (-7.0 * PI / 8.0 <= rot && rot < -5.0 * PI / 8.0) {
				consumed = false;
			} else if (-8.0 * PI / 8.0 <= rot && rot < -7.0 * PI / 8.0) {
				consumed = mListener.onFlingToLeft(e1, e2, velocityX, velocityY);
			} else {
				consumed = false;
			}
		}
		return consumed;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
