package com.gardalio.mobile.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.dialogs.DialogResultListener;
import com.gardalio.mobile.android.market.StoreLauncher;
import com.gardalio.mobile.android.util.AppLog;

/**
 * Base of every activity: subclasses build their screen in onCreateActivity. It marks the session
 * active while an activity is in front and runs the expiry timer while the app is away, and it
 * passes dialog results on to the fragment in R.id.fragment_container.
 */
public abstract class WSActivity extends SherlockFragmentActivity implements DialogResultListener {

	private static final int RATE_DIALOG = 2002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateActivity(savedInstanceState);
	}

	public abstract void onCreateActivity(Bundle savedInstanceState);

	/**
	 * Runs after the fragments' onResume, so they can still read the timerExpired flag that
	 * stopTimer clears.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		WSApplication.getInstance().setSessionActive(true);
		WSApplication.getInstance().stopTimer();
	}

	/**
	 * The next activity's onPostResume comes after this, so moving between screens keeps the
	 * session; leaving the app lets PinLockRunnable and the timer run out.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		WSApplication.getInstance().setSessionActive(false);
		WSApplication.getInstance().startTimer();
	}

	public void setContentViewWithTitle(int layoutResId, int titleResId) {
		setContentView(layoutResId);
		setTitle(titleResId);
	}

	/**
	 * Puts next in the container that holds cur; back brings cur again.
	 */
	public void replaceFragment(Fragment cur, Fragment next, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(cur.getId(), next, tag);
		ft.addToBackStack(tag);
		ft.commit();
	}

	public void replaceFragmentNoBackStack(Fragment cur, Fragment next, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(cur.getId(), next, tag);
		ft.commit();
	}

	public void replaceFragmentAnimated(Fragment cur, Fragment next, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(cur.getId(), next, tag);
		ft.addToBackStack(tag);
		ft.commit();
	}

	public void popFragment() {
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * Asks for a store rating at most once per 72 hours, until the user rates or declines for
	 * good; the time is stored when the dialog shows.
	 */
	public void showRateDialog() {
		WSApplication app = WSApplication.getInstance();
		if (app.shouldShowRateDialog()) {
			app.setRateDialog(true, System.currentTimeMillis());
			DialogHelper.showMessageWithFlagAndCode(this, getString(R.string.partner_app_name),
					getString(R.string.rate_dialog_message), R.string.rate_now, R.string.cancel,
					R.string.dont_show, 0, true, RATE_DIALOG);
		}
	}

	/**
	 * The sign-on site lookup for url gave no site.
	 */
	public void reportTnFailure(String url) {
		AppLog.logError("Sign-on site lookup failed for " + url);
		DialogHelper.showMessageWithCode(this, getString(R.string.error_generic_title),
				getString(R.string.error_TN_site_fail), R.string.ok, 0, 0, 0, 2000);
	}

	/**
	 * The address a site resolved to is not in its allowed list, so the site is not opened.
	 */
	public void reportIpFailure(String id, String ip) {
		AppLog.logError("IP check failed for site " + id + " at " + ip);
		DialogHelper.showMessageWithFlag(this, "IP Check", "The address " + ip
				+ " is not allowed for this site.", R.string.ok, 0, 0, 0, true);
	}

	private DialogResultListener getFragmentListener() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		return (fragment instanceof DialogResultListener) ? (DialogResultListener) fragment : null;
	}

	@Override
	public void onPositiveClick(int dialogId, Bundle data) {
		if (dialogId == RATE_DIALOG) {
			WSApplication.getInstance().setRateDialog(false, System.currentTimeMillis());
			StoreLauncher.openStore(this, getPackageName());
		} else if (getFragmentListener() != null) {
			getFragmentListener().onPositiveClick(dialogId, data);
		}
	}

	@Override
	public void onNegativeClick(int dialogId, Bundle data) {
		// For the rate dialog this is "ask later", which the time stored on showing covers.
		if (dialogId != RATE_DIALOG && getFragmentListener() != null) {
			getFragmentListener().onNegativeClick(dialogId, data);
		}
	}

	@Override
	public void onNeutralClick(int dialogId, Bundle data) {
		if (dialogId == RATE_DIALOG) {
			WSApplication.getInstance().setRateDialog(false, System.currentTimeMillis());
		} else if (getFragmentListener() != null) {
			getFragmentListener().onNeutralClick(dialogId, data);
		}
	}

	@Override
	public void onCancelled(int dialogId, Bundle data) {
		if (dialogId != RATE_DIALOG && getFragmentListener() != null) {
			getFragmentListener().onCancelled(dialogId, data);
		}
	}
}
