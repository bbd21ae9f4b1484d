/*
 * Modal options screen that shows a SettingsFragment in the shared fragment container, titled with
 * the options string.
 */
package com.gardalio.mobile.android.tablet.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.WSActivity;
import com.gardalio.mobile.android.fastpay.SettingsFragment;

public class SettingsActivity extends WSActivity {
	@Override
	public void onCreateActivity(final Bundle savedInstanceState) {
		setContentViewWithTitle(R.layout.fragment_modal_layout, R.string.options);

		// Runs only on first creation; after re-creation the fragment manager has already restored
		// the fragment under its tag.
		if (savedInstanceState == null) {
			Fragment settings = SettingsFragment.instantiate(this,
					SettingsFragment.class.getName());
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(R.id.fragment_container, settings, "MenuSettingsFragment");
			ft.commit();
		}
	}
}
