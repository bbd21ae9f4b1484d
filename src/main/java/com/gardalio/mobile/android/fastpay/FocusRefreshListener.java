package com.gardalio.mobile.android.fastpay;

import android.view.View;

class FocusRefreshListener implements View.OnFocusChangeListener {

	final CreditCardDetailsFragment fragment;

	FocusRefreshListener(CreditCardDetailsFragment field) {
		fragment = field;
	}

	@Override
	public void onFocusChange(View paramView, boolean paramBoolean) {
		// Opens the expiry picker each time the field gains focus.
		if (paramBoolean)
			fragment.showExpiryPicker();

	}
}
