/*
 * Click handler on the address screen's right icon; it casts the parent fragment to
 * BrowserFragment and calls toggleFastpay.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class AddressInfoNextListener implements View.OnClickListener {

	private final AddressInfoFragment owner;

	AddressInfoNextListener(AddressInfoFragment addressInfoFragment) {
		owner = addressInfoFragment;
	}

	@Override
	public void onClick(View v) {
		((BrowserFragment)owner.getParentFragment()).toggleFastpay();
	}
}
