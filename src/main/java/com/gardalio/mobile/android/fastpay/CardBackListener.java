/*
 * Click handler that leaves the card details screen by popping its hosting fragment manager's back
 * stack.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class CardBackListener implements View.OnClickListener {

	private final CreditCardFragment owner;

	CardBackListener(CreditCardFragment creditCardFragment) {
		owner = creditCardFragment;
	}

	@Override
	public void onClick(View v) {
		owner.getFragmentManager().popBackStack();
	}
}
