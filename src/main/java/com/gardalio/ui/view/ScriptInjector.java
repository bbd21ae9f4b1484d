/*
 * Runnable that, unless its web view is null or destroyed, runs a script calling the page's
 * Android.inject() when no gardalio object exists yet.
 */
package com.gardalio.ui.view;

class ScriptInjector implements Runnable {

    final WSSWebView webView;
    final WebViewRegistry registry;

    ScriptInjector(WebViewRegistry registry, WSSWebView webView) {
        this.registry = registry;
        this.webView = webView;
    }

    @Override
    public void run() {

        if(!WSSWebView.isViewDestroyed(this.webView)) {
            // The typeof guard skips the call once the page defines gardalio.
            String script = "if (typeof(gardalio) === 'undefined') { \n" +
                    "Android.inject(); \n" +
                    "}";

            this.webView.evaluateScript(script);
        }
    }
}
