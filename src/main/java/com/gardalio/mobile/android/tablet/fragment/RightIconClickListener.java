/*
 * Right-icon handler; it casts the card data fragment's parent to BrowserFragment to call
 * toggleFastpay, so the fragment must be nested in one.
 */
package com.gardalio.mobile.android.tablet.fragment;

import android.view.View;

import com.gardalio.mobile.android.fastpay.BrowserFragment;

class RightIconClickListener implements View.OnClickListener {
	final FastpayCardDataFragment owner;
	
	RightIconClickListener(final FastpayCardDataFragment instance) {
		owner = instance;
	}

	@Override
	public void onClick(View v) {
		((BrowserFragment) owner.getParentFragment()).toggleFastpay();
	}
}
