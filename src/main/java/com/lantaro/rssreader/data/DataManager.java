/*
 * Wraps the app's default SharedPreferences as typed settings. Each getter reads the stored value
 * straight from the preferences with a fixed default. Each setter only stages a change in the
 * editor that edit() opens, and nothing is written until commit(). Callers must therefore call
 * edit(), then the setters, then commit(). A setter used before any edit() call hits a null
 * editor, and a getter called between a setter and commit() still returns the old value.
 */
package com.lantaro.rssreader.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DataManager {
	/**
	 * Preference keys; each one is read by one getter and written by the matching setter.
	 */
	private static final String VOL_WHEN_LIST_KEY = "vol_when_list";
	private static final String VOL_WHEN_WEB_KEY = "vol_when_web";
	private static final String AUTO_ORIENTATION_ENABLED_KEY = "auto_orientation";
	private static final String JAVASCRIPT_ENABLED_KEY = "javascript_enabled";
	private static final String FLING_HORIZON_WHEN_WEB_KEY = "fling_horizon_when_web";
	private static final String FLING_HORIZON_SWITCH_WHEN_WEB_KEY = "fling_horizon_switch_when_web";
	private static final String SHOW_DOWNLOAD_DIALOG_KEY = "show_download_dialog";
	private static final String SHOW_BROWSER_HELP_DIALOG_KEY = "show_browser_help_dialog";
	private static final String SHOW_ALL_REFRESH_BUTTON_KEY = "show_all_refresh_button";
	private static final String SKIN_THEME_KEY = "skin_theme";


	private static final String SELF_AD_VERSION_KEY = "self_ad_version_key";
	private static final String SELF_AD_SHOW_PERCENT_KEY = "self_ad_show_percent_key";
	private static final String NEND_AD_SHOW_PERCENT_KEY = "nend_ad_show_percent_key";
	private static final String SELF_AD_URL_STRING_KEY = "self_ad_url_string_key";

	/**
	 * Read by all getters and the source of every editor.
	 */
	private SharedPreferences mPreferences;
	/**
	 * Null until edit() runs; holds staged changes across setter calls until commit().
	 */
	private SharedPreferences.Editor editor;


	public DataManager(Context context){
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void edit(){
		// Each call opens a new editor, so changes staged on an earlier editor but not committed
		// are lost when it is replaced.
		editor = mPreferences.edit();
	}
	public void commit(){
		// Does nothing if edit() was never called. commit writes synchronously, and its boolean
		// result is ignored.
		if(editor != null){
			editor.commit();
		}
	}

	public boolean getAdRemoveEnabled(){
		// Stored under the javascript_enabled key and true when never set.
		return mPreferences.getBoolean(JAVASCRIPT_ENABLED_KEY, true);
	}
	public void setAdRemoveEnabled(boolean enable){
		editor.putBoolean(JAVASCRIPT_ENABLED_KEY, enable);
	}

	public boolean getAutoOrientationEnabled(){

		return mPreferences.getBoolean(AUTO_ORIENTATION_ENABLED_KEY, false);
	}
	public void setAutoOrientationEnabled(boolean enable){
		editor.putBoolean(AUTO_ORIENTATION_ENABLED_KEY, enable);
	}

	public boolean getSkinTheme(){

		return mPreferences.getBoolean(SKIN_THEME_KEY, false);
	}
	public void setSkinTheme(boolean enable){
		editor.putBoolean(SKIN_THEME_KEY, enable);
	}


	public boolean getEnableVolKeyWhenList(){

		return mPreferences.getBoolean(VOL_WHEN_LIST_KEY, false);
	}
	public void setEnableVolKeyWhenList(boolean enable){
		editor.putBoolean(VOL_WHEN_LIST_KEY, enable);
	}

	public boolean getEnableVolKeyWhenWeb(){
		// Defaults to true, as do getAdRemoveEnabled and getEnableShowBrowserHelpDialog; every
		// other boolean setting here defaults to false.
		return mPreferences.getBoolean(VOL_WHEN_WEB_KEY,true);
	}
	public void setEnableVolKeyWhenWeb(boolean enable){
		editor.putBoolean(VOL_WHEN_WEB_KEY, enable);
	}

	public boolean getEnableFlingHorizonWhenWeb(){
		return mPreferences.getBoolean(FLING_HORIZON_WHEN_WEB_KEY,false);
	}
	public void setEnableFlingHorizonWhenWeb(boolean enable){
		editor.putBoolean(FLING_HORIZON_WHEN_WEB_KEY, enable);
	}

	public boolean getEnableFlingHorizonSwitchWhenWeb(){
		return mPreferences.getBoolean(FLING_HORIZON_SWITCH_WHEN_WEB_KEY,false);
	}
	public void setEnableFlingHorizonSwitchWhenWeb(boolean enable){
		editor.putBoolean(FLING_HORIZON_SWITCH_WHEN_WEB_KEY, enable);
	}

	public boolean getEnableShowDownloadDialog(){
		return mPreferences.getBoolean(SHOW_DOWNLOAD_DIALOG_KEY,false);
	}
	public void setEnableShowDownloadDialog(boolean enable){
		editor.putBoolean(SHOW_DOWNLOAD_DIALOG_KEY, enable);
	}

	public boolean getEnableShowBrowserHelpDialog(){
		return mPreferences.getBoolean(SHOW_BROWSER_HELP_DIALOG_KEY,true);
	}
	public void setEnableShowBrowserHelpDialog(boolean enable){
		editor.putBoolean(SHOW_BROWSER_HELP_DIALOG_KEY, enable);
	}

	public boolean getEnableShowAllRefreshButton(){
		return mPreferences.getBoolean(SHOW_ALL_REFRESH_BUTTON_KEY,false);
	}
	public void setEnableShowAllRefreshButton(boolean enable){
		editor.putBoolean(SHOW_ALL_REFRESH_BUTTON_KEY, enable);
	}

	public int getSelfAdVersion(){
		// The int ad settings read 0 when nothing has been stored.
		return mPreferences.getInt(SELF_AD_VERSION_KEY,0);
	}
	public void setSelfAdVersion(int value){
		editor.putInt(SELF_AD_VERSION_KEY, value);
	}

	public int getSelfAdShowPercent(){
		return mPreferences.getInt(SELF_AD_SHOW_PERCENT_KEY,0);
	}
	public void setSelfAdShowPercent(int value){
		editor.putInt(SELF_AD_SHOW_PERCENT_KEY, value);
	}

	public int getNendAdShowPercent(){
		return mPreferences.getInt(NEND_AD_SHOW_PERCENT_KEY,0);
	}
	public void setNendAdShowPercent(int value){
		editor.putInt(NEND_AD_SHOW_PERCENT_KEY, value);
	}

	public String getSelfAdUrlString(){
		// Returns "" when no URL has been stored.
		return mPreferences.getString(SELF_AD_URL_STRING_KEY,"");
	}
	public void setSelfAdUrlString(String value){
		editor.putString(SELF_AD_URL_STRING_KEY, value);
	}
}
