/*
 * Tablet screen that shows one credit card's details fragment for the key passed in the launching
 * intent. It keeps rotation within whichever orientation the device was in when the screen opened.
 */
package com.gardalio.mobile.android.tablet.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.WSActivity;
import com.gardalio.mobile.android.tablet.fragment.CreditCardDetailsFragment;

public class CreditCardDetailTabletActivity extends WSActivity {

	@SuppressLint("InlinedApi")
	@Override
	public void onCreateActivity(final Bundle savedInstanceState) {

		setContentView(R.layout.credit_card_details_tablet_activity_layout);

		// Locks to the current orientation family while still letting the sensor flip it 180
		// degrees. The sensor constants need API 9, hence the lint suppression.
		int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		}
		setRequestedOrientation(screenOrientation);

		// On re-creation the fragment manager restores the fragment itself, so adding it again
		// here would stack a duplicate.
		if (savedInstanceState == null) {
			final CreditCardDetailsFragment details = CreditCardDetailsFragment
					.newInstance(false, true, getIntent().getStringExtra(
							"selectedKey"));

			// Add the fragment to the 'fragment_container' view
			final FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(R.id.fragment_container, details,
					"CCAddFragmentTag");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}

}
