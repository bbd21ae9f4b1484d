/*
 * Main tablet screen: a vertical tab bar whose three content tabs swap fragments into
 * R.id.fragment_container through FragmentTabListener, and whose three footer tabs start other
 * activities through IntentTabListener. The browser fragment is looked up by its tag
 * "TabbedBrowserFragmentTab" to handle back presses and to expose its WebView and client. The tab
 * listener detaches fragments rather than removing them, so that lookup still finds the browser
 * fragment after another tab is chosen. Footer visibility survives re-creation:
 * onSaveInstanceState stores it, onCreateActivity reads it back, and setCurrentTab reopens the
 * footer.
 */
package com.gardalio.mobile.android.tablet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.AbstractHomeActivity;
import com.gardalio.mobile.android.browser.InjectableWebViewClient;
import com.gardalio.mobile.android.fastpay.PartnerServicesPage;
import com.gardalio.mobile.android.interfaces.Toggleable;
import com.gardalio.mobile.android.tablet.fragment.HomeFragment;
import com.gardalio.mobile.android.tablet.fragment.TabbedBrowserFragment;
import com.gardalio.mobile.android.util.ActionBarStyler;
import com.gardalio.mobile.android.views.VerticalTab;
import com.gardalio.mobile.android.views.WSVerticalTabBar;

public class HomeActivity extends AbstractHomeActivity {
	/**
	 * Restored footer state; it must be set before setCurrentTab runs, since that method reads it
	 * once at its end.
	 */
	private boolean overflowMenuOpen = false;
	
	@Override
	public void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);
		
		setTheme(R.style.AppThemeNoWindowBackground);
		if (savedInstanceState != null) {
			overflowMenuOpen = savedInstanceState.getBoolean("key_overflowMenuOpen");
		}

		setContentView(R.layout.activity_home_tablet_layout);
		
		ActionBarStyler.setupTitle(this, getSupportActionBar());
		
		setSupportProgressBarIndeterminateVisibility(false);
		
		setCurrentTab(getSelectedTab());
	}

	/**
	 * Get the default tab bar of the activity
	 */
	private WSVerticalTabBar getTabBar() {
		return (WSVerticalTabBar) this.findViewById(R.id.navigation_pane);
	}

	/**
	 * Build the tab bar and select the tab at the given index.
	 * 
	 */
	@Override
	protected void setCurrentTab(final int selectedTab) {
		// Tab indices 0, 1 and 2 are home, services and browser; openBrowserTabWithUrl and openBrowserTab
		// rely on the browser being index 2.
		final WSVerticalTabBar tabbar = getTabBar();

		// Only the tab whose index equals selectedTab is passed true; for example, selectedTab 1
		// selects Services and leaves Home and Browser unselected.
		tabbar.addTab(new VerticalTab(tabbar, R.drawable.ic_vt_home,
				getString(R.string.home),
				new FragmentTabListener<HomeFragment>(this, this,
						"HomeFragmentTab", HomeFragment.class, null)),
				selectedTab == 0);

		final Bundle servicesbundle = new Bundle();
		// FragmentTabListener sets this bundle as the services fragment's arguments when it first
		// instantiates that fragment.
		servicesbundle.putBoolean("show_search", true);
		servicesbundle.putString("instance_tag", "ServicesFragmentTab");
		tabbar.addTab(new VerticalTab(tabbar, R.drawable.ic_vt_services,
				getString(R.string.services),
				new FragmentTabListener<PartnerServicesPage>(
						this, this, "ServicesFragmentTab",
						PartnerServicesPage.class, servicesbundle)),
				selectedTab == 1);

		tabbar.addTab(new VerticalTab(tabbar, R.drawable.ic_vt_search,
				getString(R.string.browser),
				new FragmentTabListener<TabbedBrowserFragment>(this,
						this, "TabbedBrowserFragmentTab",
						TabbedBrowserFragment.class, null)),
				selectedTab == 2);

		// Footer tabs take no selection flag; choosing one starts an activity instead of swapping
		// a fragment.
		tabbar.addFooterTab(new VerticalTab(tabbar, R.drawable.ic_vt_options,
				getString(R.string.options),
				new IntentTabListener(this, new Intent(this,
						SettingsActivity.class))));
		tabbar.addFooterTab(new VerticalTab(tabbar, R.drawable.ic_vt_sync,
				getString(R.string.sync),
				new IntentTabListener(this,
						new Intent(this, SyncActivity.class))));
		tabbar.addFooterTab(new VerticalTab(tabbar, R.drawable.ic_vt_help,
				getString(R.string.help),
				new IntentTabListener(this,
						new Intent(this, SupportActivity.class))));

		if(overflowMenuOpen) {
			tabbar.openFooter(false);	
		}
	}

	public void openBrowserTabWithUrl(final String url) {
		openTab(2, url);
	}
	
	public void openBrowserTab(final boolean newTab, final Bundle args) {
		openTabWithArgs(2, newTab, args);
	}
	
	/**
	 * Return the current tab of the activity
	 */
	@Override
	protected int getCurrentTab() {
		return getTabBar().getCurrentSelectedTab();
	}

	/**
	 * Select the tab index of the activity
	 */
	public void selectTab(int tabIndex) {
		getTabBar().selectTab(tabIndex);
	}

	/**
	 * Select the tab index of the activity and open the url.
	 */
	public void openTab(int tabIndex, String url) {
		getTabBar().selectTabWithUrl(tabIndex, url);
	}

	public void openTabWithArgs(int tabIndex, boolean newTab, Bundle args) {
		getTabBar().selectTabWithBundle(tabIndex, newTab, args);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved under the key onCreateActivity reads, so an open footer is reopened after
		// rotation.
		outState.putBoolean("key_overflowMenuOpen", getTabBar().isFooterVisible());
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment instance = fragmentManager.findFragmentByTag("TabbedBrowserFragmentTab");
		// While the browser fragment is visible, back reaches the default handling only if that
		// fragment is not toggled; otherwise the press is consumed here. The cast requires the
		// fragment to implement Toggleable.
		if(instance != null && instance.isVisible()) {
			if (!((Toggleable) instance).isToggled())
				super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The two extras are checked independently, so an intent carrying both close_all and TAB
		// still selects the tab after finish is called.
		if (intent.getBooleanExtra("close_all", false)) {
			finish();
		}

		if (intent.hasExtra("TAB")) {
			selectTab(intent.getIntExtra("TAB", 0));
		}
	}
	
	@Override
	public InjectableWebViewClient getWebViewClient() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		TabbedBrowserFragment instance = (TabbedBrowserFragment) fragmentManager.findFragmentByTag("TabbedBrowserFragmentTab");
		// Null while no browser fragment has been added, because FragmentTabListener adds it only
		// when its tab is first selected.
		if(instance != null) {
			return instance.getWebViewClient();
		}
		return null;
	}
	
	@Override
	public WebView getWebView() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		TabbedBrowserFragment instance = (TabbedBrowserFragment) fragmentManager.findFragmentByTag("TabbedBrowserFragmentTab");
		// Same lookup as getWebViewClient, with the same null result before the browser fragment
		// exists.
		if(instance != null) {
			return instance.getWebView();
		}
		return null;
	}
	
}
