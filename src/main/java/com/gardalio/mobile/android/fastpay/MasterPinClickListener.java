package com.gardalio.mobile.android.fastpay;

import android.view.View;

import com.gardalio.mobile.android.security.PinManager;

/**
 * Starts the PIN prompt under COMPLETE_PIN_CREATION, the request code SettingsFragment matches.
 */
class MasterPinClickListener implements View.OnClickListener {
	final SettingsFragment owner;
	
	MasterPinClickListener(SettingsFragment owner) {
		this.owner = owner;
	}
	
    @Override
    public void onClick(View v) {
    	PinManager.getInstance().promptPin(owner, SettingsFragment.COMPLETE_PIN_CREATION);
    }
}
