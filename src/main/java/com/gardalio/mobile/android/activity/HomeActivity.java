package com.gardalio.mobile.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.browser.InjectableWebViewClient;
import com.gardalio.mobile.android.fastpay.BrowserFragment;
import com.gardalio.mobile.android.fastpay.CreditCardListFragment;
import com.gardalio.mobile.android.fastpay.PartnerAccountFragment;
import com.gardalio.mobile.android.fastpay.PartnerServicesPage;
import com.gardalio.mobile.android.tablet.activity.SettingsActivity;
import com.gardalio.mobile.android.tablet.activity.SupportActivity;
import com.gardalio.mobile.android.tablet.activity.SyncActivity;

/**
 * Phone home screen: action bar tabs for home (the saved accounts), services, browser and cards,
 * each a fragment in R.id.fragment_container driven by FragmentTabListener; its options menu holds
 * the tablet footer's options, sync and help.
 */
public class HomeActivity extends AbstractHomeActivity {
	/**
	 * False while a tab switch clears the back stack, so the popped fragments skip their
	 * animation.
	 */
	boolean showTabs = true;

	@Override
	public void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);
		setContentView(R.layout.fragment_activity_layout);
		setSupportProgressBarIndeterminateVisibility(false);

		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		addTab(bar, R.string.home, "HomeFragmentTab", PartnerAccountFragment.class);
		addTab(bar, R.string.services, "ServicesFragmentTab", PartnerServicesPage.class);
		addTab(bar, R.string.browser, "BrowserFragmentTab", BrowserFragment.class);
		addTab(bar, R.string.credit_cards, "CreditCardListFragmentTab", CreditCardListFragment.class);
		setCurrentTab(getSelectedTab());
	}

	private void addTab(ActionBar bar, int titleResId, String tag, Class<?> fragmentClass) {
		bar.addTab(bar.newTab().setText(titleResId).setTabListener(
				new FragmentTabListener(this, this, tag, fragmentClass, titleResId, null)), false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.options:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case R.id.sync:
			startActivity(new Intent(this, SyncActivity.class));
			return true;
		case R.id.help:
			startActivity(new Intent(this, SupportActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	CharSequence getTabTitle(int titleResId) {
		return getText(titleResId);
	}

	@Override
	public boolean showsHomeTabs() {
		return showTabs;
	}

	@Override
	protected int getCurrentTab() {
		return getSupportActionBar().getSelectedNavigationIndex();
	}

	@Override
	protected void setCurrentTab(int selectedTab) {
		getSupportActionBar().setSelectedNavigationItem(selectedTab);
	}

	/**
	 * Null while the browser tab has never been opened.
	 */
	private BrowserFragment getBrowserFragment() {
		return (BrowserFragment) getSupportFragmentManager().findFragmentByTag("BrowserFragmentTab");
	}

	@Override
	public void onBackPressed() {
		// The visible browser may use back itself (fastpay panel, child screens).
		BrowserFragment browser = getBrowserFragment();
		if (browser == null || !browser.isVisible() || !browser.isToggled()) {
			super.onBackPressed();
		}
	}

	@Override
	public InjectableWebViewClient getWebViewClient() {
		return (getBrowserFragment() != null) ? getBrowserFragment().getWebViewClient() : null;
	}

	@Override
	public WebView getWebView() {
		return (getBrowserFragment() != null) ? getBrowserFragment().getWebView() : null;
	}
}
