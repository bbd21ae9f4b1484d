package com.gardalio.mobile.android.fastpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the {@link BrowserFragment} while it is resumed: when the connection changes, the
 * browser shows the offline page, or leaves it again for the page it was on.
 */
class BrowserConnectivityReceiver extends BroadcastReceiver {

	final BrowserFragment fragment;

	BrowserConnectivityReceiver(BrowserFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The sticky broadcast delivered on registration is not a change; the page is already set.
		if (isInitialStickyBroadcast()) {
			return;
		}
		// loadInitialPage checks WSApplication.isNetworkAvailable() and picks the page.
		fragment.onConnectivityChanged();
	}
}
