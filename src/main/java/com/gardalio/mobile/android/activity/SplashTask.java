package com.gardalio.mobile.android.activity;

import android.content.Intent;

import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.action.ActionDispatcher;
import com.gardalio.mobile.android.action.DispatchAction;

/**
 * Continues from the splash screen: to the intro on first run, otherwise to authentication
 * (activation, PIN creation or home); the splash then closes.
 */
class SplashTask implements Runnable {
	final AbstractSplashActivity activity;

	SplashTask(AbstractSplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (WSApplication.getInstance().shouldDisplayIntroScreen()) {
			activity.startActivity(new Intent(activity, IntroActivity.class));
		} else {
			ActionDispatcher.getInstance().dispatch(DispatchAction.AUTHENTICATE, activity);
		}
		activity.finish();
	}
}
