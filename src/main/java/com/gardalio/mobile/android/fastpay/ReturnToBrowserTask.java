/*
 * Runnable that calls showSaveSuccess on the BrowserFragment when run, the same as
 * SaveAccountTask.
 */
package com.gardalio.mobile.android.fastpay;

class ReturnToBrowserTask implements Runnable {
	final BrowserFragment fragment;

	ReturnToBrowserTask(BrowserFragment browserFragment) {
		this.fragment = browserFragment;
	}

	@Override
	public void run() {
		fragment.showSaveSuccess();
	}

}
