package com.gardalio.mobile.android.views;

/**
 * Callback with the position of the newly shown page.
 */
public interface PageChangeListener {
	public void onPageChanged(int position);
}
