/*
 * Consumes a finger press on a view that already has focus by showing the fragment's expiry
 * picker. A press on an unfocused view is left to the view, so that press can give it focus.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.MotionEvent;
import android.view.View;

class TouchClearListener implements View.OnTouchListener {

	final CreditCardDetailsFragment fragment;

	TouchClearListener(CreditCardDetailsFragment ccdFragment) {
		fragment = ccdFragment;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && v.isFocused()) {
			fragment.showExpiryPicker();
			return true;
		} else {
			return false;
		}

	}
}
