/*
 * Builds and runs the Android_playback script that fills login fields on one page. With a recorded
 * copy, data's username and password are revealed with the session key and copied into the copy.
 * The script then uses the copy's element JSON for pageIndex. Otherwise data's own elements for
 * that page are used.
 */
package com.gardalio.mobile.android.browser;

import com.gardalio.mobile.android.bizdata.AccountSecureData;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.ui.view.WSSWebView;

import java.util.ArrayList;

final class PlaybackRunnable implements Runnable
{
    final AccountSecureData recordedData;
    final AccountSecureData data;
    final int pageIndex;

    PlaybackRunnable(AccountSecureData recordedData, AccountSecureData data, int pageIndex)
    {
        this.recordedData = recordedData;
        this.data = data;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run()
    {
        String script = null;
        if (recordedData != null)
        {
            data.showAllSecureData(PinManager.getInstance().getSessionKey());
            recordedData.setUsername(data.getUsername().getSecureData());
            recordedData.setPassword(data.getPassword().getSecureData());
            // data is hidden right after the two setters, so its plain values stay exposed only
            // for the copy.
            RecordingSession.hideSecureData(data);

            ArrayList currentLoginPages = recordedData.getLoginPages();
            script = "javascript:"
                    + "Android_playback("
                    + recordedData.getLoginElementsAsJSONforPage(pageIndex, true, currentLoginPages)
                    + ");";
        }
        else
        {
            script = "javascript:"
                    + "Android_playback("
                    + data.getLoginElementsAsJSONforPage(pageIndex, true, null)
                    + ");";
        }

        // The script holds login values, so only the page index is logged
        AppLog.logError("Android_playback page " + pageIndex);
        // The view is checked when the task runs, because it may have been destroyed after the
        // task was queued.
        if (!WSSWebView.isViewDestroyed(RecordingSession.finishedPageEvent.getWebView()))
        {
            RecordingSession.finishedPageEvent.getWebView().loadUrl(script);
        }
        // recordedData now holds plain values from the copy, so it is hidden after the script is
        // issued, whether or not the view was still alive.
        RecordingSession.hideSecureData(recordedData);

    }
}
