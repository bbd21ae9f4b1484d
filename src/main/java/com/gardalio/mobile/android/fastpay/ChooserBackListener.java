/*
 * Click handler on the chooser's left arrow that leaves the chooser by popping its hosting
 * fragment manager's back stack.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class ChooserBackListener implements View.OnClickListener {

	private final CardDetailsChooserFragment owner;

	ChooserBackListener(CardDetailsChooserFragment cardDetailsChooserFragment) {
		owner = cardDetailsChooserFragment;
	}

	@Override
	public void onClick(View v) {
		owner.getFragmentManager().popBackStack();
	}
}
