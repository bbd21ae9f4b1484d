/*
 * Drives one action-bar tab of HomeActivity. Selecting the tab finds its fragment by tag, or
 * creates and adds it the first time, then sets the title, records tracking and hides the
 * keyboard. Unselecting the tab clears the fragment back stack and detaches the fragment, so a
 * later select can re-attach that same instance. The services tab locks portrait orientation while
 * it is selected and releases the lock on unselect.
 */
package com.gardalio.mobile.android.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.util.AppLog;

class FragmentTabListener<T extends Fragment> implements ActionBar.TabListener {
	/**
	 * Used for orientation, the keyboard and the tabs view. host supplies the fragment manager,
	 * the action bar and the tab titles.
	 */
	final HomeActivity activity;
	private final HomeActivity host;
	private final String tag;
	private final Class<T> fragmentClass;
	private final int titleResId;
	private final Bundle args;
	/**
	 * Set on select and read on unselect. It stays null until the tab has been selected once.
	 */
	private Fragment fragment;

	public FragmentTabListener(HomeActivity activity,
			HomeActivity host, String tag, Class fragmentClass,
			int titleResId, Bundle args) {
		this.activity = activity;
		this.host = host;
		this.tag = tag;
		this.fragmentClass = fragmentClass;
		this.titleResId = titleResId;
		this.args = args;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// Check if the fragment is already initialized
		fragment = host.getSupportFragmentManager().findFragmentByTag(tag);

		if (fragment == null) {
			// If not, instantiate and add it to the activity
			fragment = SherlockFragment.instantiate(host,
					fragmentClass.getName());
			// Arguments are applied only when the fragment is first created. A re-attached
			// fragment keeps the ones it already has.
			fragment.setArguments(args);
			fragmentTransaction.add(R.id.fragment_container,
					fragment, tag);
		} else {
			// If it exists, simply attach it in order to show it
			fragmentTransaction.attach(fragment);
		}

		// Set the tab's display title
		final int orientation = host.getResources().getConfiguration().orientation;
		// In landscape the action-bar title is blanked rather than showing the tab name.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			host.getSupportActionBar().setTitle(
					host.getTabTitle(titleResId));
		} else {
			host.getSupportActionBar().setTitle("");
		}

		// Tags are compared case-insensitively. Tags other than these three get no tracking.
		if (tag.equalsIgnoreCase("ServicesFragmentTab")) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Tracker.getInstance().trackServicesTabSwitch();
		} else if (tag.equalsIgnoreCase("BrowserFragmentTab")) {
			Tracker.getInstance().trackSearchTabSwitch();
		} else if (tag.equalsIgnoreCase("CreditCardListFragmentTab")) {
			Tracker.getInstance().trackCreditCardTabSwitch();
		}
		
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the tabs view's window token so the soft keyboard closes whenever the user switches
		// tabs.
		imm.hideSoftInputFromWindow(activity.findViewById(R.id.tabs).getWindowToken(), 0);
		AppLog.logDebug("Tab Selected "+fragment.getClass().getSimpleName());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		if (fragment != null) {
			FragmentManager fm = host.getSupportFragmentManager();
			if (fm.getBackStackEntryCount() > 0) {
				// Clear the back stack with the tabs hidden
				host.showTabs = false;
				// Popping inclusively to the first entry's name empties the whole back stack.
				// showTabs stays false during the pop and is set back to true afterwards in every
				// case.
				fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getName(),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			host.showTabs = true;
			AppLog.logDebug("Tab Unselected "+fragment.getClass().getSimpleName());
			// Detach rather than remove keeps the fragment in the manager, so findFragmentByTag
			// returns it on the next select.
			fragmentTransaction.detach(fragment);
		}

		if (tag.equalsIgnoreCase("ServicesFragmentTab")) {
			// Undoes the portrait lock set when the services tab was selected.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		
	}

}
