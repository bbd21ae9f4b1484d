package com.gardalio.mobile.android.browser;

import android.webkit.WebView;

import java.util.EventObject;

/**
 * Event carrying the WebView and the URL about to be loaded.
 */
public class UrlLoadingEvent extends EventObject
{
    private WebView webView;
    private String url;

    public UrlLoadingEvent(Object source, WebView webView, String url)
    {
        // EventObject rejects a null source; webView and url may be null.
        super(source);
        this.webView = webView;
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
