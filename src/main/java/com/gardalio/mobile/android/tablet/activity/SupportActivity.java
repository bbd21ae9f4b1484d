/*
 * Modal help screen that holds a MenuSupportFragment; any touch the activity itself receives
 * closes it.
 */
package com.gardalio.mobile.android.tablet.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.WSActivity;
import com.gardalio.mobile.android.fastpay.MenuSupportFragment;

public class SupportActivity extends WSActivity {
	@Override
	public void onCreateActivity(final Bundle savedInstanceState) {
		setContentViewWithTitle(R.layout.fragment_modal_layout, R.string.help);

		// Skipped on re-creation, because the restored fragment is already in the container.
		if (savedInstanceState == null) {
			MenuSupportFragment support = (MenuSupportFragment) MenuSupportFragment
					.instantiate(this, MenuSupportFragment.class.getName());
			final FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(R.id.fragment_container, support, "MenuSupportFragment");
			ft.commit();
		}
	}

	/**
	 * An activity's onTouchEvent only sees touches that no view consumed, so such taps finish the
	 * screen and report the event as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
