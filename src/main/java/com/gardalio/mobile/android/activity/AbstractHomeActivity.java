/*
 * Base for the home screen. It requests the progress feature, keeps the soft keyboard hidden and
 * restores the selected tab from the "selected_tab" bundle entry. It also builds the intent that
 * opens the tablet or phone home screen. Subclasses report and set the live tab through
 * getCurrentTab and setCurrentTab.
 */
package com.gardalio.mobile.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.actionbarsherlock.view.Window;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.interfaces.PageHost;
import com.gardalio.mobile.android.util.DeviceUtils;

public abstract class AbstractHomeActivity extends WSActivity implements PageHost {

	private int selectedTab = 0;

	public boolean showsHomeTabs() { return true; }
	
	@Override
	public void onCreateActivity(Bundle savedInstanceState){
		// Window features must be requested before a content view is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// set the window traits
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (savedInstanceState != null) {
			selectedTab = savedInstanceState.getInt("selected_tab");
		}
	}

	/**
	 * Returns the tab restored in onCreateActivity, or 0 when nothing was saved; it does not query
	 * the live tab.
	 */
	public int getSelectedTab() {
		return selectedTab;
	}

	protected abstract int getCurrentTab();

	protected abstract void setCurrentTab(int selectedTab);

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves the live tab from the subclass rather than selectedTab, so a tab changed since
		// creation is what comes back.
		savedInstanceState.putInt("selected_tab", getCurrentTab());
	}

	public static Intent createHomeIntent() {
		Intent intent = new Intent();
        WSApplication app = WSApplication.getInstance();
		// Picks the tablet package's HomeActivity on tablets and this package's one otherwise.
		if (DeviceUtils.isTablet(app))
			intent.setClass(app, com.gardalio.mobile.android.tablet.activity.HomeActivity.class);
		else
			intent.setClass(app, HomeActivity.class);
        return intent;

	}
}
