/*
 * Startup screen: it shows the splash layout and schedules the heartbeat. Unless the device is
 * judged rooted, it then runs SplashTask after one second. A rooted device instead gets an error
 * dialog with id 2001, whose positive button closes the screen. Pressing back removes the delayed
 * task.
 */
package com.gardalio.mobile.android.activity;

import android.os.Bundle;
import android.os.Handler;

import com.aol.mobile.onepoint.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.tracking.Heartbeat;

public abstract class AbstractSplashActivity extends WSActivity {

	private Handler			m_splashHandler = new Handler();
	/**
	 * Held as a field so the same Runnable can be removed from the handler in
	 * cancelPendingContinue.
	 */
	private Runnable		m_continueRunnable = new SplashTask(this);

	@Override
	public void onCreateActivity(Bundle savedInstanceState) {
		setContentView(R.layout.splash_activity);
		initLayout();

		Heartbeat.scheduleHeartbeat(getApplicationContext());

		// Check rooted device here. If device is rooted, show error alert and exit application. 
		if (isRootedDevice()) {
			DialogHelper.showMessageWithCode(this, getString(R.string.error_generic_title), 
					getString(R.string.rooted_device_message), R.string.ok, 0, 0, 0, 2001);
		} else {
			// The one second delay keeps the splash layout on screen before SplashTask runs.
			m_splashHandler.postDelayed(m_continueRunnable, 1000);		
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	protected abstract void initLayout();
	// MARK: Security Check - Rooting.
	public boolean isRootedDevice() { return false; }
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Removing the pending Runnable stops SplashTask from running after the user has backed
		// out.
		cancelPendingContinue();
	}

	public void cancelPendingContinue() {
		m_splashHandler.removeCallbacks(m_continueRunnable);
	}

	@Override
	public void onPositiveClick(int dialogId, Bundle arguments) {
		super.onPositiveClick(dialogId, arguments);

		// Only the rooted-device alert ends the activity; other dialog ids get just the base
		// handling.
		if (dialogId == 2001) {			
			finish();
		}
	}
}
