/*
 * Click handler that leaves the address screen by popping the back stack of the fragment manager
 * hosting its fragment.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class AddressInfoBackListener implements View.OnClickListener {

	private final AddressInfoFragment owner;

	AddressInfoBackListener(AddressInfoFragment addressInfoFragment) {
		owner = addressInfoFragment;
	}

	@Override
	public void onClick(View v) {
		owner.getFragmentManager().popBackStack();
	}
}
