/*
 * Runnable that loads its URL into the WebView of RecordingSession.finishedPageEvent unless that
 * view is destroyed. The event is read when run, not when built.
 */
package com.gardalio.mobile.android.browser;

import com.gardalio.ui.view.WSSWebView;

final class PageScriptRunnable implements Runnable
{
    final String url;
    
    PageScriptRunnable(String url)
    {
        this.url = url;
    }
    
    @Override
    public void run()
    {
        if (!WSSWebView.isViewDestroyed(RecordingSession.finishedPageEvent.getWebView()))
        {
            RecordingSession.finishedPageEvent.getWebView().loadUrl(url);
        }
    }
};
