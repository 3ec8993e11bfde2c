/*
 * Callbacks for bookmark add or remove on a list of IDs, and for site hiding.
 */
package com.lantaro.rssreader.listener;

import java.util.List;

public interface OnUserEventListener {
	public void bookmarkListener(List<Integer> id, boolean add);
	public void invisibleSiteListener();
}
