/*
 * Leaves the sync screen for the device list. It stops SyncFragment's discovery and pairing task,
 * then replaces that fragment with a new SyncDeviceListFragment tagged "SyncListFragment".
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.gardalio.mobile.android.activity.WSActivity;

class SyncBoxClickListener implements View.OnClickListener {
	final SyncFragment owner;
	
	SyncBoxClickListener(SyncFragment owner) {
		this.owner = owner;
	}
	
    @Override
    public void onClick(View view) {
    	owner.discoveryManager.stopDiscovery();
        owner.stopPairing();
        ((WSActivity)owner.getActivity()).replaceFragment(owner, 
        		SherlockFragment.instantiate(owner.getActivity(), SyncDeviceListFragment.class.getName()), "SyncListFragment");
    }
}
