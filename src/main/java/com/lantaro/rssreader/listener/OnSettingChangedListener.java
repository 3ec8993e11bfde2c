/*
 * Setting-change callbacks, one per option toggle, each receiving the option's new enabled state
 * as a boolean.
 */
package com.lantaro.rssreader.listener;

public interface OnSettingChangedListener {
	public void onChangedEnableFlingHorizonWhenWeb(boolean enable);
	public void onChangedEnableFlingHorizonSwitchWhenWeb(boolean enable);
	public void onChangedEnableShowDownloadDialog(boolean enable);
	public void onChangedEnableVolKeyWhenList(boolean enable);
	public void onChangedEnableVolKeyWhenWeb(boolean enable);
	public void onChangedEnableShowAllRefreshButton(boolean enable);
	public void onChangedEnableShowBrowserHelpDialog(boolean enable);
}
