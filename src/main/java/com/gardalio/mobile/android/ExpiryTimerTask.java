/*
 * A timer task that, once the timer fires it, logs the expiry and sets the shared application's
 * timerExpired flag to true.
 */
package com.gardalio.mobile.android;

import com.gardalio.mobile.android.util.AppLog;

import java.util.TimerTask;

class ExpiryTimerTask extends TimerTask {

        final WSApplication app;

        ExpiryTimerTask(WSApplication app) {
                this.app = app;

        }

        @Override
        public void run() {

                AppLog.logInfo("Timer Expired");
                app.timerExpired = true;
        }
}
