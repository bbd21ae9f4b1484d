/*
 * Runnable that asks the AccountListFragment to show its update-login dialog when run.
 */
package com.gardalio.mobile.android.fastpay;

class LoginUpdateCallback implements Runnable {
	final AccountListFragment fragment;

	LoginUpdateCallback(AccountListFragment accountListFragment) {
		this.fragment = accountListFragment;
	}

	@Override
	public void run() {
		fragment.showUpdateLoginDialog();		
	}

}
