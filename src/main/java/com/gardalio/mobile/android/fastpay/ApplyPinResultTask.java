/*
 * Runnable that passes the char array in the Intent's "WantPin" extra to PinManager.createPin for
 * the owning SettingsFragment, which posts it after a successful PIN prompt.
 */
package com.gardalio.mobile.android.fastpay;

import android.content.Intent;

import com.gardalio.mobile.android.security.PinManager;

class ApplyPinResultTask implements Runnable {
    final SettingsFragment owner;
    private Intent intent; 
    
    ApplyPinResultTask(SettingsFragment owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }
    
    @Override
    public void run() {
    	PinManager.getInstance().createPin(owner, intent.getCharArrayExtra("WantPin"));
    }
}
