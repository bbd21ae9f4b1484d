/*
 * Closes the card number entry screen with RESULT_CANCELED when the view is clicked, so no entered
 * data goes back to the caller.
 */
package com.gardalio.mobile.android.activity;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final CreditCardNumberEntryActivity activity;

	CancelClickListener(CreditCardNumberEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED); // result was canceled
		activity.finish();
	}
}
