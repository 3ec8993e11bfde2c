/*
 * Stand-in for the AdMob SDK's ad size (the SDK is not used here): a width and height in dp.
 */
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	private final int mWidth;
	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
