/*
 * Stand-in for the nend ad SDK's banner view (the SDK is not used here): a plain view that shows a
 * placeholder labelled as an ad. It fetches and shows no ad.
 */
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdView extends TextView {

	public NendAdView(Context context, int spotId, String apiKey, boolean reload) {
		super(context);
		setText("Ad (nend stand-in, spot " + spotId + ")");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	public void setListener(NendAdListener listener) {
	}

	public void loadAd() {
	}
}
