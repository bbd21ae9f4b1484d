/*
 * Click handler on the card screen's right icon; it casts the parent fragment to BrowserFragment
 * and toggles fastpay.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class CardNextListener implements View.OnClickListener {

	private final CreditCardFragment owner;

	CardNextListener(CreditCardFragment creditCardFragment) {
		owner = creditCardFragment;
	}

	@Override
	public void onClick(View v) {
		((BrowserFragment)owner.getParentFragment()).toggleFastpay();
	}
}
