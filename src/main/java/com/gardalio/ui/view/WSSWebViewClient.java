/*
 * Abstract WebViewClient that splits navigations: URLs starting with wssevent are consumed as
 * events from the page, and others go to the subclass's shouldOverrideUrl. When a page finishes,
 * its view is passed to the WebViewRegistry singleton's register before onPageLoaded runs. Event
 * hosts map to onLoaded, onFieldsCount or onCustomUri.
 */
package com.gardalio.ui.view;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardalio.util.WssLogger;

import java.lang.ref.WeakReference;

public abstract class WSSWebViewClient extends WebViewClient {

    /**
     * Weak, so the client does not keep its view alive; set by attach when installed through
     * setWSSWebViewClient.
     */
    private WeakReference<WSSWebView> webView;
    static Handler handler = new Handler();

    void attach(WSSWebView webView) {
        this.webView = new WeakReference<WSSWebView>(webView);
    }


    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {

        boolean processed = false;
        // handleWssEvent always returns true, so the WebView never loads a wssevent URL itself.
        if(url.startsWith("wssevent")) {
            processed = handleWssEvent(url);
        } else {
            processed = shouldOverrideUrl((WSSWebView)view, url);
        }
        return processed;
    }

    public abstract boolean shouldOverrideUrl(WSSWebView view, String url);


    @Override
    public final void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);

        // Register the web view here with the registry
        WSSWebView wssWebview = (WSSWebView) webview;
        WebViewRegistry.getInstance().register(wssWebview);
        onPageLoaded(wssWebview, url);
    }

    public abstract void onPageLoaded(WSSWebView webView, String url);

    public abstract void onFieldsCount(int count);

    public abstract void onLoaded();

    final boolean handleWssEvent(String url) {
        boolean handled = true;
        Uri uri = Uri.parse(url);

        if("loaded".equalsIgnoreCase(uri.getHost())) {
            onLoaded();
        } else if("fields".equalsIgnoreCase(uri.getHost())) {
            String countStr = uri.getQueryParameter("count");
            int count = 0;

            if(!TextUtils.isEmpty(countStr)) {
                try {
                    count = Integer.parseInt(countStr);
                } catch (NumberFormatException e) {
                    WssLogger.error("Could not parse the parameter as Integer", e);
                }
            }

            onFieldsCount(count);
        } else {
            // Any other host goes to onCustomUri, which does nothing unless a same-package
            // subclass overrides it.
            onCustomUri(uri);
        }

        return handled;
    }

    void onCustomUri(Uri uri) {

    }
}
