/*
 * Stand-in for the AdMob SDK's banner view (the SDK is not used here): a plain view that shows a
 * placeholder labelled as an ad, sized by its AdSize. It fetches and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private String mAdUnitId;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(0x90, 0xCA, 0xF9));
	}

	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setMinWidth((int) (adSize.getWidth() * density));
		setMinHeight((int) (adSize.getHeight() * density));
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		setText("Ad (AdMob stand-in, unit " + mAdUnitId + ")");
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
