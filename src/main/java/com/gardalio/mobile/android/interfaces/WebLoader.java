package com.gardalio.mobile.android.interfaces;

import android.webkit.WebView;

import com.gardalio.mobile.android.browser.PageFinishedEvent;

/**
 * Defines an object that can handle a WebView by loading a URL, or setting a
 * callback
 * 
 */
public interface WebLoader {

    public void addResourceCallback(ResourceCallback handler);

    public void loadUrl(String url);

    public void attachWebView(WebView view);

    /**
     * Page finish events come in here. ResourceCallback.onResource takes the same event type.
     */
    public void notifyPageFinished(PageFinishedEvent event);
}
