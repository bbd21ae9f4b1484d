/*
 * Writes each change of PinTimeoutFragment's remember switch straight to the application's
 * remember-PIN-across-app-starts setting, including the change made by the initial setChecked
 * call.
 */
package com.gardalio.mobile.android.fastpay;

import android.widget.CompoundButton;

import com.gardalio.mobile.android.WSApplication;

class RememberCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final PinTimeoutFragment fragment;
	final WSApplication app;

	RememberCheckedListener(PinTimeoutFragment pinTimeoutFragment, WSApplication app) {
		this.fragment = pinTimeoutFragment;
		this.app = app;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		app.setRememberPinAcrossAppStarts(isChecked);
	}
}
