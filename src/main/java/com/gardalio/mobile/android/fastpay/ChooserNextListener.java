/*
 * Click handler on the chooser's right icon; it casts the chooser's parent fragment to
 * BrowserFragment and calls toggleFastpay on it.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class ChooserNextListener implements View.OnClickListener {

	private final CardDetailsChooserFragment owner;

	ChooserNextListener(CardDetailsChooserFragment cardDetailsChooserFragment) {
		owner = cardDetailsChooserFragment;
	}

	@Override
	public void onClick(View v) {
		((BrowserFragment)owner.getParentFragment()).toggleFastpay();
	}
}
