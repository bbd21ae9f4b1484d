/*
 * Chrome client for ServicesWebFragment that answers a page's request to open a new window. It
 * hands back a fresh WebView whose PopupWebViewClient passes the first URL it starts loading to
 * the fragment's handleUrl and then destroys that view, so pop-up URLs end up in handleUrl.
 */
package com.gardalio.mobile.android.fastpay;

import android.content.Context;
import android.os.Message;
import android.webkit.WebView;

class PopupWindowChromeClient extends  com.gardalio.ui.view.WSSWebChromeClient {
	final ServicesWebFragment fragment;

	/**
	 * Used to build the pop-up WebView.
	 */
	private Context context;

	PopupWindowChromeClient(ServicesWebFragment servicesWebFragment, Context context) {
		this.fragment = servicesWebFragment;
		this.context = context;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		// do nothing
	}

	
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView newWebView = new WebView(context);
        newWebView.setWebViewClient(new PopupWebViewClient(this));
        // The transport in resultMsg.obj is how WebView receives the new window; sending the
        // message completes the handoff, and returning true reports that a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }
}
