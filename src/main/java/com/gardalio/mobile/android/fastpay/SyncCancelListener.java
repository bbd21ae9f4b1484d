/*
 * Cancel button on the device list: cancels any running client sync, finishes the hosting activity
 * and reports the cancellation to Tracker.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

import com.gardalio.mobile.android.tracking.Tracker;

class SyncCancelListener implements View.OnClickListener {
	final SyncDeviceListFragment owner;
	
	SyncCancelListener(SyncDeviceListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// syncTask stays null until the first PIN result starts one.
		if(owner.syncTask != null) {
			owner.syncTask.cancel();
		}
		owner.getActivity().finish();
		Tracker.getInstance().trackSyncCancelled();
	}
}
