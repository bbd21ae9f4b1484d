/*
 * Keeps a list of ResourceCallback listeners and one WebView. notifyPageFinished passes each
 * finished-page event to the listeners in the order they were added, and loadUrl runs script text
 * in whichever view attachWebView last set.
 */
package com.gardalio.mobile.android.browser;

import android.webkit.WebView;

import com.gardalio.mobile.android.interfaces.ResourceCallback;
import com.gardalio.mobile.android.interfaces.WebLoader;

import java.util.Vector;

/**
 * Forwards page events to the registered callbacks and runs scripts in the
 * attached WebView.
 */
public class JavascriptBridge implements WebLoader
{
    private WebView webView;
    private Vector<ResourceCallback> listeners = new Vector<>();

    @Override
    public void addResourceCallback(ResourceCallback executor)
    {
        listeners.add(executor);
    }

    @Override
    public void notifyPageFinished(PageFinishedEvent finishedEvent )
    {
        // The size is read once before the loop, so a listener added during notification is not
        // called for the current event.
        for (int i = 0, j = listeners.size(); i < j; i++)
        {
            ResourceCallback executor = listeners.get(i);
            executor.onResource(finishedEvent );
        }
    }

    @Override
    public void loadUrl(String url)
    {
        // Calls made before attachWebView are dropped, and the argument is prefixed with
        // "javascript:", so callers pass script text rather than a page address.
        if(webView != null)
        webView.loadUrl("javascript:"+url);
    }

    @Override
    public void attachWebView(WebView view)
    {
        webView = view;
    }
}
