/*
 * Handles the create or save button: with no network it shows the app's no-internet error and
 * submits nothing, otherwise it calls submitPin, which checks the two PINs match before sending.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

import com.gardalio.mobile.android.WSApplication;

class CreateButtonClickListener implements View.OnClickListener {
	final PinCreateFragment fragment;

	CreateButtonClickListener(PinCreateFragment pinCreateFragment) {
		this.fragment = pinCreateFragment;
	}

	@Override
	public void onClick(View v) {
		if (!WSApplication.getInstance().isNetworkAvailable()) {
			WSApplication.getInstance().showNoInternetError(fragment.getSherlockActivity());
		}
		else {
			// check the pins match and submit the new pin
			fragment.submitPin();
		}
	}
}
