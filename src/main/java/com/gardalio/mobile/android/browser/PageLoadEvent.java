/*
 * Event object carrying the web view and URL of a finished page, with the client as its source.
 */
package com.gardalio.mobile.android.browser;

import android.webkit.WebView;

import java.util.EventObject;

public class PageLoadEvent extends EventObject{
	private WebView webView;
	private String url;
	
	public PageLoadEvent(Object source, WebView view, String url) {
		super(source);
		this.webView = view;
		this.url = url;
	}

	public WebView getWebView()
	{
		return webView;
	}
	
	public String getUrl()
	{
		return url;
	}
	
}
