/*
 * Runnable that, when run, casts the session's fragment to BrowserFragment and shows its confirm
 * window, passing the stored URL and login elements with the session-wide secure data and account
 * key.
 */
package com.gardalio.mobile.android.browser;

import com.gardalio.mobile.android.fastpay.BrowserFragment;

class ConfirmWindowRunnable implements Runnable
{
    final String url;
    final String loginElements;

    final RecordingSession owner;

    ConfirmWindowRunnable(RecordingSession owner, String url, String loginElements)
    {
        this.owner = owner;
        this.url = url;
        this.loginElements = loginElements;
    }

    @Override
    public void run()
    {
        ((BrowserFragment)owner.fragment).showConfirmWindow(RecordingSession.secureData, url, loginElements, RecordingSession.accKey);
    }
}
