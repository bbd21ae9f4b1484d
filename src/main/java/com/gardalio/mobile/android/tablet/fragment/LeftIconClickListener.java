/*
 * Back-arrow handler that pops the back stack of the fragment manager holding the card data
 * fragment.
 */
package com.gardalio.mobile.android.tablet.fragment;

import android.view.View;

class LeftIconClickListener implements View.OnClickListener {
	final FastpayCardDataFragment owner;
	
	LeftIconClickListener(final FastpayCardDataFragment instance) {
		owner = instance;
	}

	@Override
	public void onClick(View v) {
		owner.getFragmentManager().popBackStack();
	}
}
