package com.gardalio.mobile.android.browser;

import android.webkit.WebView;

import java.util.EventObject;

/**
 * Event carrying a page index (or error code), URL, WebView and data of a failed page load.
 */
public class PageErrorEvent extends EventObject
{
    /**
     * Set only by the constructor and no getter is shown, so these values are written but not read
     * here.
     */
    private int pageIndex;
    private String url;
    private WebView webView;
    private String data;

    /**
     * Constructor for this Event generation.
     * @param objSource Calling object
     * @param webView WebView Pointer
     * @param page Current Page Index
     * @param url Current loaded/loading URL
     * @param data Page data
     */
    public PageErrorEvent(Object objSource, WebView webView, int page, String url, String data)
    {
        super(objSource);
        this.pageIndex = page;
        this.url = url;
        this.webView = webView;
        this.data = data;
    }

}
