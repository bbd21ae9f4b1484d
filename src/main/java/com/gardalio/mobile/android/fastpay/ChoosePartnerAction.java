/*
 * Script update callback used when opening or recording a partner account. Both paths select the
 * first account.
 */
package com.gardalio.mobile.android.fastpay;

import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.scripts.CloudJsCallback;

class ChoosePartnerAction implements CloudJsCallback {
	final AccountListFragment fragment;

	ChoosePartnerAction(AccountListFragment accountListFragment) {
		this.fragment = accountListFragment;
	}

	@Override
	public void onUpToDate() {
		AppLog.logError("JS Update Failed while trying to open/record partner account.");
		fragment.selectFirstAccount();
		// Only this failure path dismisses the progress dialog; onUpdated leaves it showing.
		DialogHelper.dismissProgress(fragment.getSherlockActivity());
	}

	@Override
	public void onUpdated() {
		fragment.selectFirstAccount();
	}

}
