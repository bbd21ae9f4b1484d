/*
 * Base for list fragments that report a screen view to the analytics tracker on each resume and
 * route back presses and activity results to their child fragments. The tracker is fetched in
 * onCreate and used in onResume, so that lifecycle order is relied on. Subclasses supply the
 * screen name.
 */
package com.gardalio.mobile.android.fastpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.gardalio.mobile.android.dialogs.DialogResultListener;
import com.gardalio.mobile.android.interfaces.Toggleable;

public abstract class ChildStackListFragment extends SherlockListFragment
		implements DialogResultListener, Toggleable {
	
	private Tracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = EasyTracker.getInstance(getActivity()); // to track page views
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A null or empty name sends no hit; otherwise the name is set as the screen field before
		// the app-view hit is sent.
		if (!TextUtils.isEmpty(getTrackingName())) {
			tracker.set("&cd", getTrackingName());
			tracker.send(MapBuilder.createAppView().build());
		}
	}

	protected abstract String getTrackingName();

	@Override
	public boolean isToggled() {
		FragmentManager chMan = getChildFragmentManager();
		// Returns true only when a child entry was popped, so a caller can treat the back press as
		// handled.
		if (chMan.getBackStackEntryCount() > 0) {
			chMan.popBackStack();
			return true;
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			FragmentManager fm = getChildFragmentManager();
			// Keeps only the low 16 bits of the request code, so 0x00010005 becomes 0x0005, then
			// passes the result to the fragment whose tag equals the top back-stack entry's name;
			// nothing is passed if no fragment has that tag.
			int requestToPass = 0x0000ffff & requestCode;
			Fragment frag = fm.findFragmentByTag(fm.getBackStackEntryAt(
					fm.getBackStackEntryCount() - 1).getName());
			if (frag != null) {
				frag.onActivityResult(requestToPass, resultCode, data);
			}
		}
	}

}
