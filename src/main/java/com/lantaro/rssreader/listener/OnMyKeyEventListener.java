/*
 * Callbacks for a key press, whose boolean reports handling, and for a click on a lower button.
 */
package com.lantaro.rssreader.listener;

import android.view.KeyEvent;

public interface OnMyKeyEventListener {
	
	public boolean onMyKeyDown(KeyEvent event);
	public void onClickUnderButton();

}
