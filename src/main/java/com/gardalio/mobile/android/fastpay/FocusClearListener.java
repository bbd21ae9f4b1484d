package com.gardalio.mobile.android.fastpay;

import android.view.View;

class FocusClearListener implements View.OnFocusChangeListener {

	final CreditCardDetailsFragment fragment;

	FocusClearListener(CreditCardDetailsFragment field) {
		fragment = field;
	}

	@Override
	public void onFocusChange(View paramView, boolean paramBoolean) {
		// Opens the expiry picker whenever the field gains focus.
		if (paramBoolean)
			fragment.showExpiryPicker();

	}
}
