/*
 * Shows one feed entry's page in a WebView that the fragment keeps across configuration changes,
 * and adds reader controls on top of it. The fragment owns the WebView: onCreateView builds it
 * once and later only detaches and restores it, while onViewCreated sets the listeners and loads
 * the feed URL only on the first creation. A long press on an image downloads it on a background
 * thread and reports back through a Handler toast. A long press on a link opens it in another app.
 * Back and volume keys from the activity, and horizontal flings from the view's gesture detector,
 * drive history navigation and scrolling, and a three-step help dialog can switch itself off in
 * the stored settings.
 */
package com.lantaro.rssreader.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lantaro.rssreader.MainActivity;
import com.lantaro.rssreader.R;
import com.lantaro.rssreader.data.DataManager;
import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.listener.MyGestureListener;
import com.lantaro.rssreader.listener.OnMyKeyEventListener;
import com.lantaro.rssreader.listener.OnSettingChangedListener;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomWebViewFragment extends SherlockFragment implements OnMyKeyEventListener, MyGestureListener.OnGestureDetailListener {

	public static final String FRAGMENT_TAG="CustomWebViewFragment";
	public static final String ARG_FEED="feed";
	
	private FeedData mFeedData;
	/**
	 * Created in onCreateView and kept while the instance is retained, so its history and page
	 * survive view recreation; onDestroy sets it to null.
	 */
	private MyWebView mWebView;
	
	//setting
	private boolean mIsEnableFlingHorizonWhenWeb;
	private boolean mIsEnableFlingHorizonSwitchWhenWeb;
	private boolean mIsEnableShowDownloadDialog;
	private boolean mIsEnableShowBrowserHelpDialog;
	
	/**
	 * True when onCreateView reused an existing WebView; onViewCreated then skips the initial
	 * loadUrl so the restored page is not replaced.
	 */
	private boolean mIsAlreadyCreated;
	/**
	 * Created with the fragment and bound to that thread's looper; the download thread posts its
	 * result toast here because a Toast cannot be shown from a worker thread.
	 */
	private Handler mHandler=new Handler();
	
	public static CustomWebViewFragment newInstance(FeedData feed){
		Bundle args=new Bundle();
		args.putSerializable(ARG_FEED, feed);
		
		CustomWebViewFragment fragment=new CustomWebViewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining the instance keeps mWebView alive across activity recreation, which
		// onCreateView relies on to reuse it.
		setRetainInstance(true);
		
		
		// Settings are copied from the activity once, so later setting changes do not reach an
		// existing fragment; with any other activity they stay false.
		Activity activity=getActivity();
		if(activity instanceof MainActivity){
			MainActivity main=(MainActivity)activity;
			mIsEnableFlingHorizonWhenWeb=main.mIsEnableFlingHorizonWhenWeb;
			mIsEnableFlingHorizonSwitchWhenWeb=main.mIsEnableFlingHorizonSwitchWhenWeb;
			mIsEnableShowDownloadDialog=main.mIsEnableShowDownloadDialog;
			mIsEnableShowBrowserHelpDialog=main.mIsEnableShowBrowserHelpDialog;
		}
		mFeedData=(FeedData)getArguments().getSerializable(ARG_FEED);
		
		// Runs in onCreate, and a retained instance is not recreated on rotation, so the help
		// chain shows at most once per fragment.
		if(mIsEnableShowBrowserHelpDialog){
			//first show
			showHelpDialog();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if(mWebView==null){
			mWebView=new MyWebView(getActivity());
			mWebView.getSettings().setBuiltInZoomControls(true);
			// JavaScript is enabled only while the ad-remove setting is off.
			mWebView.getSettings().setJavaScriptEnabled(!new DataManager(getActivity()).getAdRemoveEnabled());
			//set mobile site
			String userAgent=mWebView.getSettings().getUserAgentString();
			// Appends " Mobile" to the user agent only when it is absent, so sites serve their
			// mobile layout and the token is never added twice.
			if(userAgent.indexOf("Mobile")==-1){
				userAgent+=" Mobile";
				mWebView.getSettings().setUserAgentString(userAgent);	
			}
			
			mIsAlreadyCreated=false;
		}else{
			//get from cache , if it is not null
			((ViewGroup)mWebView.getParent()).removeView(mWebView);
			mWebView.restoreState(savedInstanceState);
			
			mIsAlreadyCreated=true;
		}
		return mWebView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mWebView.loadUrl(url);
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
			}
			
		});
		
		//long click listener
		mWebView.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				if(!(v instanceof WebView)){
					return false;
				}
				boolean retValue=true;
				// The hit test describes the element under the last touch; its type selects the
				// action, and getExtra holds the image or link URL.
				WebView.HitTestResult result=((WebView)v).getHitTestResult();
				switch(result.getType()){
				case WebView.HitTestResult.IMAGE_TYPE:
				case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
					// Without storage permission the request is started and the press is still
					// consumed, so no download happens; the user has to long-press again once
					// permission is granted.
					if(!checkStoragePermission())
						return retValue;
					
					final String urlstr=result.getExtra();
					if(mIsEnableShowDownloadDialog){
						showDownloadDialog(urlstr);
					}else{
						downloadImg(urlstr);
					}
					break;
				case WebView.HitTestResult.SRC_ANCHOR_TYPE:
					startWebActivity(result.getExtra());
					break;
				default:
					// Returning false for other element types leaves the WebView's own long-press
					// handling in place.
					retValue=false;
					break;
				}
				return retValue;
			}
		});
		
		if(!mIsAlreadyCreated){
			mWebView.loadUrl(mFeedData.getFeedUrl());
		}
	}
	
	/**
	 * Below Android M permissions are granted at install time, so this returns true; from M on a
	 * denied write permission triggers a request with code 0 and returns false at once, without
	 * waiting for the answer.
	 */
	private boolean checkStoragePermission(){
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){ 
			 Activity a=getActivity();
			 if(a.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED){ 
				a.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0); 
				return false;
			 } 
		 } 
		 return true;
	}
	
	private void showDownloadDialog(final String urlstr){
		Activity activity=getActivity();
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.label_img_download_title));
		builder.setMessage(activity.getString(R.string.desc_img_download));
		builder.setPositiveButton(activity.getString(R.string.label_ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadImg(urlstr);
			}
		});
		builder.setNegativeButton(activity.getString(R.string.label_cancel), null);
		builder.create().show();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		if(!new DataManager(getActivity()).getAdRemoveEnabled()){
			inflater.inflate(R.menu.fragment_webview_when_adremove, menu);	
		}else{
			inflater.inflate(R.menu.fragment_webview, menu);
		}
	}
	
	/**
	 * Runs the download on a new thread because network and file I/O are not allowed on the main
	 * thread. The activity is read once at the start, and the same reference is used for the media
	 * scan and the toast.
	 */
	private void downloadImg(final String urlstr){
		Thread thread=new Thread(new Runnable(){
			@Override
			public void run() {
				boolean isSuccess=false;
				final Activity activity=getActivity();
				try {
					//download
					URL url=new URL(urlstr);
			        
					// ファイル名
			        Date date=new Date();
			        // kk is the 1–24 hour, so the name is an eight-digit date, an underscore,
			        // hour, minutes and seconds, then a dot; two saves in the same second get the
			        // same name.
			        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_kkmmss.");
			        String filename=sdf.format(date) + getExtFromURL(url);

			        //Http通信
			        HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			        conn.setAllowUserInteraction(false);
			        conn.setInstanceFollowRedirects(true);
			        conn.setRequestMethod("GET");
			        conn.connect();
			        final int responseCode=conn.getResponseCode();
			        // Any status other than 200 is turned into an IOException, so it ends in the
			        // same catch and error toast as a network failure.
			        if(responseCode == HttpURLConnection.HTTP_OK){
			            File file=new File(Environment.getExternalStorageDirectory().getPath() + "/download_img/" + filename);
			            // ディレクトリが存在しない場合は作成する
			            file.getParentFile().mkdir();

			            DataInputStream dataInStream=new DataInputStream(conn.getInputStream());
			            DataOutputStream dataOutStream=new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			            byte[] b=new byte[4096];
			            int readByte=0;
			            // Copies in 4096-byte chunks until read returns -1 at end of stream,
			            // writing only the bytes read each time.
			            while(-1 != (readByte=dataInStream.read(b))){
			                dataOutStream.write(b, 0, readByte);
			            }
			            dataInStream.close();
			            dataOutStream.close();
			            conn.disconnect();
			            	
	                    // ギャラリーに登録 (the media provider refuses an insert that names the file's path)
	                    MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
	                    isSuccess=true;
	                }else{
	                	throw new IOException("Http ResponseCode is not OK.");
	                }
			    } catch (IOException e) {
			        e.printStackTrace();
			    }
			    
			    // The toast is chosen after the try, so success and every IOException path both
			    // end with a message.
			    final int resId;
			    if(isSuccess){
			    	resId=R.string.message_img_download;
			    }else{
			    	resId=R.string.error_img_download;
			    }
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		thread.start();
	}
	
	/**
	 * get extension from url
	 */
	private String getExtFromURL(URL url){
        // Takes the last dot-separated part of the file name in the URL path, for example
        // "/img/photo.jpg" gives "jpg". A name without a dot, such as "image", is returned whole.
        String[] segs=new File(url.getPath()).getName().split("\\.");
        String ext=segs[segs.length-1];
        if(ext.indexOf("?") > -1){
            ext=ext.substring(0, ext.indexOf("?"));
        }
        return ext;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mWebView!=null){
			// Saves the WebView's history into the bundle; onCreateView passes that bundle back to
			// restoreState when it reuses the view.
			mWebView.saveState(outState);	
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the spinner that onPageStarted may have left on, then detaches, stops and
		// destroys the WebView so it releases its resources with the fragment.
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		((ViewGroup)mWebView.getParent()).removeView(mWebView);
		mWebView.stopLoading();
		mWebView.setWebViewClient(null);
		mWebView.destroy();
		mWebView=null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Reverses the setDisplayHomeAsUpEnabled(true) done in onCreateView.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_web:
			startWebActivity(mFeedData.getFeedUrl());
			break;
		case R.id.menu_share:
			startShareActivity(mFeedData);
			break;
		case R.id.menu_return:
		case android.R.id.home://actionbar back button
			getSherlockActivity().getSupportFragmentManager().popBackStack();
			break;
		}
		// Each handled case still falls through to the superclass result instead of returning
		// true.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onMyKeyDown(KeyEvent event) {
        boolean retValue=true;
        // Back moves through the WebView history while there is any. Otherwise the switch below
        // returns false for back, so the caller handles it, for example by leaving the fragment.
        if((event.getKeyCode()==KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()){
		    mWebView.goBack();
        }else{
        	switch(event.getKeyCode()){
        	case KeyEvent.KEYCODE_VOLUME_UP:
        		// Volume keys scroll only on ACTION_DOWN, but both down and up events return true,
        		// so the system volume does not change while this page is shown.
        		if(event.getAction()==KeyEvent.ACTION_DOWN)
        			mWebView.pageUp(false);
        		break;
        	case KeyEvent.KEYCODE_VOLUME_DOWN:
        		if(event.getAction()==KeyEvent.ACTION_DOWN)
        			mWebView.pageDown(false);
        		break;
        	default:
        		retValue=false;
        		break;
        	}

        }
        return retValue;
	}
	
	private void startWebActivity(String url){
    	Intent webIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	startActivity(webIntent);
	}
	
	private void startShareActivity(FeedData data){
		String shareText=getString(R.string.share_text_format, data.getFeedTitle(), data.getFeedUrl());
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The share text is prefixed with a single space.
		intent.putExtra(Intent.EXTRA_TEXT, " " + shareText);
		startActivity(Intent.createChooser(intent, getString(R.string.menu_share)));
	}

	@Override
	public boolean onFlingToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		//nothing to do
		return false;
	}

	@Override
	public boolean onFlingToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		//ページめくり
		boolean retValue=false;
		if(mIsEnableFlingHorizonWhenWeb){
			// The switch setting swaps directions: when it is off a right fling goes back, and
			// when it is on it goes forward. The fling is never reported as consumed.
			if(mIsEnableFlingHorizonSwitchWhenWeb){
				goForward();
			}else{
				goBack();
			}
		}
		return retValue;
	}

	@Override
	public boolean onFlingToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		//nothing to do
		return false;
	}

	@Override
	public boolean onFlingToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		//ページめくり
		boolean retValue=false;
		if(mIsEnableFlingHorizonWhenWeb){
			if(mIsEnableFlingHorizonSwitchWhenWeb){
				goBack();
			}else{
				goForward();
			}
		}
		return retValue;
	}
	
	/**
	 * With no history left, going back pops the fragment, so the gesture leaves the page rather
	 * than doing nothing; always returns true.
	 */
	private boolean goBack(){
		if(mWebView!=null && mWebView.canGoBack()){
			mWebView.goBack();
		}else{
			getSherlockActivity().getSupportFragmentManager().popBackStack();
		}
		return true;
	}
	
	/**
	 * Does nothing and returns false when there is no forward history.
	 */
	private boolean goForward(){
		boolean retValue=false;
		if(mWebView!=null && mWebView.canGoForward()){
			mWebView.goForward();
			retValue=true;
		}
		return retValue;
	}
	
	/**
	 * First of three help dialogs chained through their Next buttons; none can be cancelled, so
	 * the user must step through them to close them.
	 */
	private void showHelpDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.label_browser_help_1_title);
		builder.setMessage(R.string.desc_browser_help_1);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.label_next, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showHelpDialog2();
			}
		});
		builder.create().show();
	}
	
	private void showHelpDialog2(){
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.label_browser_help_2_title);
		builder.setMessage(R.string.desc_browser_help_2);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.label_next, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showHelpDialog3();
			}
		});
		builder.create().show();
	}
	
	private void showHelpDialog3(){
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.label_browser_help_3_title);
		builder.setMessage(R.string.desc_browser_help_3);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.label_ok, null);
		builder.setNegativeButton(R.string.label_dont_show_next_time, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Writes the choice in an edit/commit pair so it persists, then tells an activity
				// that listens so its copy of the setting matches.
				mIsEnableShowBrowserHelpDialog=false;
				Activity activity=getActivity();
				DataManager dm=new DataManager(activity);
				dm.edit();
				dm.setEnableShowBrowserHelpDialog(mIsEnableShowBrowserHelpDialog);
				dm.commit();
				
				if(activity instanceof OnSettingChangedListener){
					OnSettingChangedListener changedListener=(OnSettingChangedListener)activity;
					changedListener.onChangedEnableShowBrowserHelpDialog(mIsEnableShowBrowserHelpDialog);
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void onClickUnderButton() {
		
	}
	
	/**
	 * Wraps WebView so every touch passes through a gesture detector that reports flings to this
	 * fragment.
	 */
	private class MyWebView extends WebView{
		final GestureDetector gd;
		public MyWebView(Context context) {
			super(context);
			gd=new GestureDetector(context, new MyGestureListener(context, CustomWebViewFragment.this));
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// The detector sees each event first; when it returns true the event is consumed and
			// the WebView does not receive it.
			return gd.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
		}
		

	}
	
	
	
}
