/*
 * Runnable posted to the UI thread that opens the confirmation window on the session's fragment
 * with the shared recorded data, URL, element string and account key.
 */
package com.gardalio.mobile.android.browser;

import com.gardalio.mobile.android.fastpay.BrowserFragment;

class LoginCredentialsTask implements Runnable {
	final RecordingSession controller;
	final String url;
	final String elements;

	LoginCredentialsTask(RecordingSession controller, String url,
			String elements) {
		this.controller = controller;
		this.url = url;
		this.elements = elements;
	}

	@Override
	public void run() {
		((BrowserFragment) controller.fragment)
				.showConfirmWindow(RecordingSession.secureData,
						url, elements, RecordingSession.accKey);
	}
}
