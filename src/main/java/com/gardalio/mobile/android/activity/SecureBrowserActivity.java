package com.gardalio.mobile.android.activity;

import com.actionbarsherlock.app.SherlockFragment;
import com.gardalio.mobile.android.fastpay.SecureBrowserFragment;

/**
 * Hosts the secure browser (no address bar, lock icon) for a financial or partner account; the
 * launching intent's extras become its arguments, as in BrowserActivity.
 */
public class SecureBrowserActivity extends BrowserActivity {

	@Override
	protected SherlockFragment getBrowserFragment() {
		SherlockFragment browserF = (SherlockFragment) getSupportFragmentManager().findFragmentByTag("BrowserFragment");
		if (browserF == null) {
			browserF = (SherlockFragment) SecureBrowserFragment.instantiate(this, SecureBrowserFragment.class.getName());
		}
		return browserF;
	}
}
