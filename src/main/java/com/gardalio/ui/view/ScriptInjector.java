package com.gardalio.ui.view;

class ScriptInjector implements Runnable {

    final WSSWebView webView;
    final WebViewRegistry client;

    ScriptInjector(WebViewRegistry client, WSSWebView webView) {
        this.client = client;
        this.webView = webView;
    }

    @Override
    public void run() {

        if(!WSSWebView.isViewDestroyed(this.webView)) {
            String script = "if (typeof(gardalio) === 'undefined') { \n" +
                    "Android.inject(); \n" +
                    "}";

            this.webView.evaluateScript(script);
        }
    }
}
