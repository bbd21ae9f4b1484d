package com.gardalio.mobile.android.interfaces;

import android.webkit.WebView;

/**
 * Interface to listen for and act on page load events.
 * 
 */
public interface PageLoadListener {

	/**
	 * Gets the WebView that finished loading together with a string of page data.
	 */
	void onPageLoaded(final WebView pWebView, final String pData);
}
