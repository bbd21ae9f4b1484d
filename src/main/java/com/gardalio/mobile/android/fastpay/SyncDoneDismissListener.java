/*
 * Done button on the sync summary; a click finishes the hosting activity.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class SyncDoneDismissListener implements View.OnClickListener {
	final SyncDoneFragment owner;
	
	SyncDoneDismissListener(SyncDoneFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.getActivity().finish();
	}
	
}
