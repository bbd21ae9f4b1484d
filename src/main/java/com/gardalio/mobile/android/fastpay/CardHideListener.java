/*
 * Click handler that hides the clicked view; the card screen attaches it to its copy button.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class CardHideListener implements View.OnClickListener {

	private final CreditCardFragment owner;

	CardHideListener(CreditCardFragment creditCardFragment) {
		owner = creditCardFragment;
	}

	@Override
	public void onClick(View v) {
		v.setVisibility(View.GONE);
	}
}
