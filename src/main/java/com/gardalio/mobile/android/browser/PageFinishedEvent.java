package com.gardalio.mobile.android.browser;

import android.webkit.WebView;

import java.util.EventObject;

/**
 * Event carrying the WebView and URL of a loaded page.
 */
public class PageFinishedEvent extends EventObject
{
    WebView webView;
    String url;
    
    public PageFinishedEvent(Object objSource, WebView webView, String url)
    {
        // EventObject rejects a null source, so a source must always be passed.
        super(objSource);
        this.webView = webView;
        this.url = url;
    }

     /**
     * This method will return the webview from where the event was generated.
     * 
     * @return WebView object
     */
    public WebView getWebView()
    {
        return webView;
    }

}
