/*
 * Closes the hosting activity when tapped; PinCreateFragment attaches it to the cancel button only
 * in edit mode.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final PinCreateFragment fragment;

	CancelClickListener(PinCreateFragment pinCreateFragment) {
		this.fragment = pinCreateFragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().finish();
	}
}
