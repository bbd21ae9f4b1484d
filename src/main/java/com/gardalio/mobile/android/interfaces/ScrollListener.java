package com.gardalio.mobile.android.interfaces;

/**
 * Allows for handling of scroll events.
 * 
 */
public interface ScrollListener {

	public void onScrolled(int l, int t);

}
