package com.gardalio.mobile.android.browser;

import com.gardalio.mobile.android.fastpay.BrowserFragment;

class LoginCredentialsTask implements Runnable {
	final RecordingSession controller;
	final String formName;
	final String elements;

	LoginCredentialsTask(RecordingSession controller, String formName,
			String elements) {
		this.controller = controller;
		this.formName = formName;
		this.elements = elements;
	}

	@Override
	public void run() {
		((BrowserFragment) controller.fragment)
				.showConfirmWindow(RecordingSession.secureData,
						formName, elements, RecordingSession.accKey);
	}
}
