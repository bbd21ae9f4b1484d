/*
 * On click, has EnterPinActivity finish with the PIN entered so far.
 */
package com.gardalio.mobile.android.activity;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
	final EnterPinActivity activity;

	SubmitClickListener(EnterPinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishWithPin();
	}
}
