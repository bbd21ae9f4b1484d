/*
 * Runnable that calls showSaveSuccess on the BrowserFragment when run, the same as
 * ReturnToBrowserTask.
 */
package com.gardalio.mobile.android.fastpay;

class SaveAccountTask implements Runnable {
	final BrowserFragment fragment;

	SaveAccountTask(BrowserFragment browserFragment) {
		this.fragment = browserFragment;
	}

	@Override
	public void run() {
		fragment.showSaveSuccess();
	}

}
