package com.gardalio.mobile.android.views;

/**
 * Callback with the index of the tab whose close button was clicked.
 */
public interface TabCloseListener {
	public void onTabClosed(int index);
}
