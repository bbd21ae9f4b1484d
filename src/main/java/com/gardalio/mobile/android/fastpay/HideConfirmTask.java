/*
 * Runnable that sets the BrowserFragment's confirmSuppressed flag to true when run, and does
 * nothing else.
 */
package com.gardalio.mobile.android.fastpay;

class HideConfirmTask implements Runnable {
	final BrowserFragment fragment;

	HideConfirmTask(BrowserFragment browserFragment) {
		this.fragment = browserFragment;
	}

	@Override
	public void run() {
		fragment.confirmSuppressed = true;		
	}

}
