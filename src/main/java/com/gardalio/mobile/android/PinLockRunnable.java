/*
 * Clears the PIN session when run; WSApplication posts it one second after marking the session
 * inactive.
 */
package com.gardalio.mobile.android;

import com.gardalio.mobile.android.security.PinManager;

class PinLockRunnable implements Runnable {

    final WSApplication app;

    PinLockRunnable(WSApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        // Both conditions are needed: an active session or remembered PIN leaves the PIN session
        // untouched.
        if (!app.isSessionActive() && !app.isRememberPinAcrossAppStarts()) {
            PinManager.getInstance().setSession(false, null);
        }
    }

}
