package com.gardalio.mobile.android.browser;

import com.gardalio.mobile.android.fastpay.BrowserFragment;

class ScriptRunnable implements Runnable
{
    final String script;
    final String key;

    final RecordingSession owner;

    ScriptRunnable(RecordingSession owner, String script, String key)
    {
        this.owner = owner;
        this.script = script;
        this.key = key;
    }

    /**
     * The cast fails unless the session's fragment is a BrowserFragment; the data and account key
     * are read from static session state when the runnable runs.
     */
    @Override
    public void run()
    {
        ((BrowserFragment)owner.fragment).showConfirmWindow(RecordingSession.secureData, script, key, RecordingSession.accKey);
    }
}
