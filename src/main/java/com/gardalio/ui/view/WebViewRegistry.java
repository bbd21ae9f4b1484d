package com.gardalio.ui.view;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the live web views: each WSSWebView is registered when it finishes a page. Views are held
 * weakly and dropped once destroyed, so the registry keeps no view alive.
 */
public final class WebViewRegistry {

    private static final WebViewRegistry instance = new WebViewRegistry();

    private final List<WeakReference<WSSWebView>> webViews = new ArrayList<WeakReference<WSSWebView>>();

    private WebViewRegistry() {
    }

    public static WebViewRegistry getInstance() {
        return instance;
    }

    /**
     * Adds the view once, however many pages it finishes.
     */
    public synchronized void register(WSSWebView webView) {
        boolean registered = false;
        // Each call also drops the entries whose view is reported destroyed.
        for (Iterator<WeakReference<WSSWebView>> it = webViews.iterator(); it.hasNext();) {
            WSSWebView view = it.next().get();
            if (WSSWebView.isViewDestroyed(view)) {
                it.remove();
            } else if (view == webView) {
                // Compared by identity, not by equals().
                registered = true;
            }
        }
        if (!registered) {
            webViews.add(new WeakReference<WSSWebView>(webView));
        }
    }
}
