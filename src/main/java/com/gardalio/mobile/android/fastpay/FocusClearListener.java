/*
 * Shows the fragment's expiry picker whenever the view gains focus. Losing focus does nothing.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class FocusClearListener implements View.OnFocusChangeListener {

	final CreditCardDetailsFragment fragment;

	FocusClearListener(CreditCardDetailsFragment ccdFragment) {
		fragment = ccdFragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			fragment.showExpiryPicker();

	}
}
