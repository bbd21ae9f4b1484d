/*
 * Callback run after a cloud script update check when the user picks an account. Both outcomes
 * open the account at the captured list position.
 */
package com.gardalio.mobile.android.fastpay;

import android.widget.ListView;

import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.scripts.CloudJsCallback;

class AccountSelectAction implements CloudJsCallback {
	final AccountListFragment fragment;
	final int position;
	final ListView listView;

	AccountSelectAction(AccountListFragment accountListFragment, int position, ListView listView) {
		this.fragment = accountListFragment;
		this.position = position;
		this.listView = listView;
	}

	@Override
	public void onUpToDate() {
		// The failure is only logged; the account still opens below with the scripts already
		// present.
		AppLog.logError("JS Update Failed while trying to open a account.");
		fragment.openAccountOnWebPage(position, listView);
	}

	@Override
	public void onUpdated() {
		fragment.openAccountOnWebPage(position, listView);
	}

}
