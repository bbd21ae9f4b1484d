package com.gardalio.mobile.android.fastpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardalio.mobile.android.WSApplication;

/**
 * Registered by the {@link ServicesWebFragment} while it is resumed: shows the offline page when
 * the connection is lost, and loads the home page again when it comes back.
 */
class ConnectivityReceiver extends BroadcastReceiver {

	final ServicesWebFragment fragment;

	ConnectivityReceiver(ServicesWebFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The sticky broadcast delivered on registration is not a change; onResume loaded the page.
		if (isInitialStickyBroadcast() || fragment.webView == null) {
			return;
		}
		String url = fragment.webView.getUrl();
		boolean offlinePageShown = url != null && url.contains("no_internet.html");
		// loadUrl shows the offline page itself when there is no network.
		if (WSApplication.getInstance().isNetworkAvailable() == offlinePageShown) {
			fragment.loadUrl(fragment.getHomeUrl());
		}
	}
}
