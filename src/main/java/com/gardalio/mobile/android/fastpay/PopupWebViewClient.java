package com.gardalio.mobile.android.fastpay;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Used only for pop-up WebViews created by PopupWindowChromeClient.
 */
class PopupWebViewClient extends WebViewClient {
	final PopupWindowChromeClient chromeClient;

	PopupWebViewClient(PopupWindowChromeClient popupWindowChromeClient) {
		this.chromeClient = popupWindowChromeClient;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// a pop up's url is passed on to handleUrl
		chromeClient.fragment.handleUrl(url);
		
		// destroy this WebView because it won't be seen
		view.destroy();
	}
}
