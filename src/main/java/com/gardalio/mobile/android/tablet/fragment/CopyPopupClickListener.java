/*
 * Click handler for the popup's copy label; it only dismisses the owner's copy popup when that
 * popup is showing.
 */
package com.gardalio.mobile.android.tablet.fragment;

import android.view.View;

class CopyPopupClickListener implements View.OnClickListener {
	final FastpayCardDataFragment owner;
	
	CopyPopupClickListener(final FastpayCardDataFragment instance) {
		owner = instance;
	}

	@Override
	public void onClick(View v) {
		if(owner.copyPopup.isShowing()) {
			owner.copyPopup.dismiss();
		}
	}
	
}
