/*
 * Receives the result of a host lookup and dismisses the progress dialog. It then either calls the
 * fragment's openBrowser or shows an "Error finding IP" message. The URL, the goodIps string and
 * the sign-on site are captured at construction and passed to openBrowser unchanged.
 */
package com.gardalio.mobile.android.fastpay;

import android.text.TextUtils;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.service.SignOnSite;
import com.gardalio.mobile.android.util.DnsLookupListener;
import com.gardalio.mobile.android.util.HostAddressInfo;
import com.gardalio.mobile.android.util.IpRangeChecker;

class AccountOpenCallback implements DnsLookupListener {
	final AccountListFragment fragment;
	final String url;
	final String goodIps;
	final SignOnSite signOnSite;

	AccountOpenCallback(AccountListFragment accountListFragment, String url, String goodIps,
			SignOnSite signOnSite) {
		this.fragment = accountListFragment;
		this.url = url;
		this.goodIps = goodIps;
		this.signOnSite = signOnSite;
	}

	@Override
	public void onHostResolved(HostAddressInfo info) {
		DialogHelper.dismissProgress(fragment.getSherlockActivity());
		// Both conditions must hold: the lookup reported no error, and IpRangeChecker holds a
		// non-empty address. A null or empty address leads to the error dialog even when the
		// lookup itself succeeded.
		if (!info.isError() && !TextUtils.isEmpty(IpRangeChecker.getAddress()))
			fragment.openBrowser(url, goodIps, signOnSite);
		else
			DialogHelper.showMessageWithFlag(fragment.getSherlockActivity(), "IP Check", "Error finding IP", R.string.ok, 0, 0, 0, true);
	}

}
