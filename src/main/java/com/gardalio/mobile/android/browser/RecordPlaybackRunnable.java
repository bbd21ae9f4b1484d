/*
 * Runnable that repeats the current session step. In RECORDING status it records login elements
 * with record mode off and values kept. In any other status it starts playback with the start flag
 * set.
 */
package com.gardalio.mobile.android.browser;

import com.gardalio.mobile.android.models.AccountsAddPlayStatus;

class RecordPlaybackRunnable implements Runnable
{
    final RecordingSession owner;

    RecordPlaybackRunnable(RecordingSession owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        if (RecordingSession.getAccountsAddPlayStatus() == AccountsAddPlayStatus.RECORDING)
        {
            RecordingSession.recordLoginElements(false, true);
        }
        else
        {
            RecordingSession.playBackLoginElements(true);
        }
    }
}
