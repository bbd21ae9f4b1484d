/*
 * Hides the intro page dots and shows the sign-in button in their place.
 */
package com.gardalio.mobile.android.activity;

import android.view.View;

import com.aol.mobile.onepoint.R;

class ShowSignInRunnable implements Runnable {
	final IntroActivity activity;

	ShowSignInRunnable(IntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.findViewById(R.id.dotBox).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.signInButton).setVisibility(View.VISIBLE);
	}
}
