package com.gardalio.mobile.android.interfaces;

import android.webkit.WebView;

import com.gardalio.mobile.android.browser.InjectableWebViewClient;

/**
 * Defines an object that is an expected host for the browser
 * 
 */
public interface PageHost {

    /**
     * Gives access to both the WebView and the client that injects scripts into it.
     */
    WebView getWebView();

    InjectableWebViewClient getWebViewClient();

}
