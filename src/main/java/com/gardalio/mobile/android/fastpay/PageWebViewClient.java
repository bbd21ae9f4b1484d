/*
 * Web view client for ServicesWebFragment that drives the action bar's indeterminate progress
 * spinner and routes navigation. It shares the fragment's progressIndicatorShown flag:
 * onPageStarted sets it and onPageLoaded clears it. Each URL is either reloaded in place with an
 * extra header or handed to the fragment's handleUrl, as the fragment's shouldOverrideUrl decides.
 */
package com.gardalio.mobile.android.fastpay;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.gardalio.ui.view.WSSWebView;

import java.util.HashMap;
import java.util.Map;

class PageWebViewClient extends com.gardalio.ui.view.WSSWebViewClient {
	final ServicesWebFragment fragment;

	PageWebViewClient(ServicesWebFragment servicesWebFragment) {
		this.fragment = servicesWebFragment;
	}

	@Override
	public void onPageLoaded(WSSWebView view, String url) {
		fragment.progressIndicatorShown = false;
		
		// The fragment may no longer be attached to an activity, so the spinner is touched only
		// when one exists.
		if (fragment.getSherlockActivity() != null)
			fragment.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);	
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		fragment.progressIndicatorShown = true;
		
		// The spinner shows only while the fragment is also active, though the flag is set either
		// way.
		if (fragment.getSherlockActivity() != null)
			fragment.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(fragment.progressIndicatorShown && fragment.active);
	}

	@Override
	public void onLoaded() {		
	}

	@Override
	public void onFieldsCount(int count) {		
	}
	
	@Override
	public boolean shouldOverrideUrl(WSSWebView view, String url) {
		boolean result = false;

		if (fragment.shouldOverrideUrl(url)) {
			// load in place with the extra user agent header
			Map<String,String> requestHeaders = new HashMap<String,String>(1);
	        // The header carries the web view's default user agent string.
	        requestHeaders.put("X-User-Agent", fragment.webView.getDefaultUserAgent());
			view.loadUrl(url, requestHeaders);
			// true tells the web view the navigation was handled here.
			result = true;
		}
		else {
			result = fragment.handleUrl(url);
		}
		return result;
	}
}
