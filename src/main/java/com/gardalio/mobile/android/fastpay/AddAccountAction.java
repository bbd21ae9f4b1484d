/*
 * Callback for the script update check made before adding an account. Both outcomes show the
 * account-type chooser, and onUpToDate also logs an update failure.
 */
package com.gardalio.mobile.android.fastpay;

import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.scripts.CloudJsCallback;

class AddAccountAction implements CloudJsCallback {
	final AccountListFragment fragment;

	AddAccountAction(AccountListFragment accountListFragment) {
		this.fragment = accountListFragment;
	}

	@Override
	public void onUpToDate() {
		AppLog.logError("JS Update Failed while trying to add an account.");
		fragment.showChooseAccountType();
	}

	@Override
	public void onUpdated() {
		fragment.showChooseAccountType();
	}

}
