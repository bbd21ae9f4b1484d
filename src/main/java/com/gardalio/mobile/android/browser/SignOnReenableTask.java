/*
 * Runnable that reopens the session's capture gate so login-element reports are accepted again.
 */
package com.gardalio.mobile.android.browser;

class SignOnReenableTask implements Runnable {
	final RecordingSession controller;

	SignOnReenableTask(RecordingSession controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.acceptingLogin = true;
	}
}
