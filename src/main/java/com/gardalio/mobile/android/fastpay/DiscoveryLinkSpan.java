/*
 * Clickable span for the link in SyncFragment's warning text; a click asks StoreLauncher to open
 * the store for this app's package name.
 */
package com.gardalio.mobile.android.fastpay;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.gardalio.mobile.android.market.StoreLauncher;

class DiscoveryLinkSpan extends ClickableSpan {
	final SyncFragment owner;
	
	DiscoveryLinkSpan(SyncFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View widget) {
		// When openStore returns false, the user gets a long toast naming the store that could not
		// be opened.
		if(!StoreLauncher.openStore(owner.getActivity(), owner.getActivity().getApplicationContext().getPackageName())) {
			Toast.makeText(owner.getActivity().getApplicationContext(), "Could not open " + StoreLauncher.getStore().name() + " store", Toast.LENGTH_LONG).show();
		}
	}
}
