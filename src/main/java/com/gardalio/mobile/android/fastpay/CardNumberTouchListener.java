/*
 * Opens CreditCardNumberEntryActivity with request code 3 when a finger presses a view that
 * already has focus, passing the fragment's securityCode as "alreadyEntered". The result returns
 * to the fragment under request code 3.
 */
package com.gardalio.mobile.android.fastpay;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.gardalio.mobile.android.activity.CreditCardNumberEntryActivity;

class CardNumberTouchListener implements View.OnTouchListener {

	final CreditCardDetailsFragment fragment;

	CardNumberTouchListener(CreditCardDetailsFragment ccdFragment) {
		fragment = ccdFragment;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && v.isFocused()) {
			Intent i = new Intent(fragment.getActivity()
					.getApplicationContext(), CreditCardNumberEntryActivity.class);
			i.putExtra("requestCode", 3);
			i.putExtra("alreadyEntered", fragment.securityCode);
			fragment.startActivityForResult(i, 3);

			return true;
		} else {
			// A press on an unfocused view, and any other action, is left to the view's own
			// handling, so the first tap can give it focus.
			return false;
		}

	}

}
