package com.gardalio.mobile.android.activity;

/**
 * The launcher activity: the splash image alone, without the action bar.
 */
public class SplashActivity extends AbstractSplashActivity {

	@Override
	protected void initLayout() {
		getSupportActionBar().hide();
	}
}
