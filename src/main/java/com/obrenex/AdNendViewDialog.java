/*
 * Builds an AlertDialog whose body is a banner container inflated from a layout. One of three
 * setupBannerView overloads fills that container: a NendAdView, a Google Mobile Ads AdView in
 * medium-rectangle size, or an image file scaled to a 300×250 dp box that opens a URL when tapped.
 * The title, cancel behaviour and buttons are only stored by the setters and applied in show(),
 * which must come after one setupBannerView call. onPause and onResume forward to the AdView, and
 * recycle frees the bitmap and destroys the AdView.
 */
package com.obrenex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lantaro.rssreader.R;

import net.nend.android.NendAdIconView;
import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;
import net.nend.android.NendIconError;

public class AdNendViewDialog {

	private ViewGroup mBannerView;
	private DialogInterface.OnCancelListener mCancelListener;
	private String mTitle;
	private String mPositiveButtonLabel;
	private DialogInterface.OnClickListener mPositiveButtonListener;
	private String mNegativeButtonLabel;
	private DialogInterface.OnClickListener mNegativeButtonListener;
	private boolean mIsCancelable = true;
	private Context mContext;
	private AdView mAdView;
	/**
	 * Kept so recycle can detach the image view and release the decoded bitmap later.
	 */
	ImageView mBannerImage;
	Bitmap mBitmap;

	public AdNendViewDialog(Context context) {
		mContext = context;
	}

	private ViewGroup getBannerView(Context context) {
		// Inflated without a parent; the dialog becomes its parent when show() sets it as the
		// view.
		ViewGroup v = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.adnend_banner_layout, null);
		return v;
	}

	public void setupBannerView(int spot_id, String api_key, BannerEventListener listener) {
	    NendAdView nend = new NendAdView(mContext, spot_id, api_key, true);
	    nend.setListener(listener);

	    // The ad request starts before the view is attached; the listener passed in receives its
	    // result.
	    nend.loadAd();
		mBannerView = getBannerView(mContext);
		// Viewを追加
		((ViewGroup) mBannerView.findViewById(R.id.disp_space)).addView(nend);
	}

	public void setupBannerView(String ad_unit_id) {
		mBannerView = getBannerView(mContext);

		mAdView = new AdView(mContext);
		mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		mAdView.setAdUnitId(ad_unit_id);
		mAdView.loadAd(new AdRequest.Builder().build());

		mBannerView = getBannerView(mContext);
		((ViewGroup) mBannerView.findViewById(R.id.disp_space)).addView(mAdView);
	}

	public void setupBannerView(String filepath, final String url) {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		float dipDensity = metrics.density;
		// Worked example: density 2.0 on a 720×1280 px screen gives defMinPix 640, devMinPix 720
		// and scale min(1.125, 1.5) = 1.125. The width is then 300·2·1.125 + 0.5 = 675.5,
		// truncated to 675 px, and the height is 563 px. Screens narrower than 320 dp get a scale
		// below 1, and large screens are capped at 1.5.
		float defMinPix = 320 * dipDensity; // 基準幅 320dp
		float devMinPix = Math.min(metrics.widthPixels, metrics.heightPixels);
		float scale = Math.min(devMinPix / defMinPix, 1.5f);
		int banner_max_width = (int)(300 * dipDensity * scale + 0.5f);         // バナーサイズ 300 * 250 の 300
		int banner_max_height = (int)(250 * dipDensity * scale + 0.5f);        // バナーサイズ 300 * 250 の 250

		// The full-size decoded bitmap is kept so recycle can free it; only a scaled copy is
		// shown.
		mBitmap = BitmapFactory.decodeFile(filepath);
		mBannerImage = new ImageView(mContext);
		// Passing false scales without filtering, which is cheaper but gives rougher edges.
		mBannerImage.setImageBitmap(Bitmap.createScaledBitmap(mBitmap, banner_max_width, banner_max_height, false));

		mBannerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (mContext != null) {
					mContext.startActivity(intent);
				}
			}
		});

		mBannerView = getBannerView(mContext);
		((ViewGroup) mBannerView.findViewById(R.id.disp_space)).addView(mBannerImage);
	}

	/**
	 * Lets callers pass a nend listener through this class's own type.
	 */
	public static interface BannerEventListener extends NendAdListener {
	}
	public static interface IconEventListener {
		public void onReceiveAd(NendAdIconView nav);
		public void onFailedToReceiveAd(NendIconError nie);
		public void onClick(NendAdIconView nav);
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setCancelable(boolean flag, DialogInterface.OnCancelListener onCancelListener) {
		mIsCancelable = flag;
		mCancelListener = onCancelListener;
	}

	public void setPositiveButton(String label, DialogInterface.OnClickListener listener) {
		mPositiveButtonLabel = label;
		mPositiveButtonListener = listener;
	}

	public void setNegativeButton(String label, DialogInterface.OnClickListener listener) {
		mNegativeButtonLabel = label;
		mNegativeButtonListener = listener;
	}

	public void show() {

		// Without a setupBannerView call there is no body, so show() fails at once.
		if (mBannerView == null) {
			throw new RuntimeException();
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setTitle(mTitle);
		alertDialogBuilder.setCancelable(mIsCancelable);
		alertDialogBuilder.setOnCancelListener(mCancelListener);
		alertDialogBuilder.setView(mBannerView);

		// A null or empty label leaves that button out of the dialog.
		if (mPositiveButtonLabel != null && !"".equals(mPositiveButtonLabel)) {
			alertDialogBuilder.setPositiveButton(mPositiveButtonLabel, mPositiveButtonListener);
		}

		if (mNegativeButtonLabel != null && !"".equals(mNegativeButtonLabel)) {
			alertDialogBuilder.setNegativeButton(mNegativeButtonLabel, mNegativeButtonListener);
		}
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * The image view is detached and cleared before the bitmap is recycled, so it no longer draws
	 * it. The fields are nulled, so a second call does nothing.
	 */
	public void recycle() {
		if (mBitmap != null) {
			((ViewGroup) mBannerView.findViewById(R.id.disp_space)).removeView(mBannerImage);
			mBannerImage.setImageDrawable(null);
			mBitmap.recycle();
			mBitmap = null;
			mBannerImage = null;
		}
		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
	}

	/**
	 * Only the AdView needs these lifecycle calls; the other banner kinds ignore them.
	 */
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
	}

	public void onResume() {
		if (mAdView != null) {
			mAdView.resume();
		}
	}

}
