package com.gardalio.mobile.android.fastpay;

import android.view.View;

import com.gardalio.mobile.android.security.PinManager;

/**
 * Starts the PIN prompt; the request code 1 matches COMPLETE_PIN_CREATION in SettingsFragment.
 */
class MasterPinClickListener implements View.OnClickListener {
	final SettingsFragment owner;
	
	MasterPinClickListener(SettingsFragment owner) {
		this.owner = owner;
	}
	
    @Override
    public void onClick(View v) {
    	PinManager.getInstance().promptPin(owner, 1);
    }
}
