/*
 * Click handler that hides the clicked view itself; the address screen attaches it to its copy
 * button.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class AddressInfoHideListener implements View.OnClickListener {

	private final AddressInfoFragment owner;

	AddressInfoHideListener(AddressInfoFragment addressInfoFragment) {
		owner = addressInfoFragment;
	}

	@Override
	public void onClick(View v) {
		v.setVisibility(View.GONE);
	}
}
