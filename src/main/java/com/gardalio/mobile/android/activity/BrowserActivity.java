/*
 * Hosts one browser fragment, tagged "BrowserFragment", in the shared fragment container. On first
 * creation it gives the fragment the intent's extras and mode 0; after recreation the fragment
 * manager restores it. Back presses go to the fragment first. The PageHost web view accessors read
 * from that same fragment.
 */
package com.gardalio.mobile.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Window;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.browser.InjectableWebViewClient;
import com.gardalio.mobile.android.fastpay.BrowserFragment;
import com.gardalio.mobile.android.interfaces.PageHost;

public class BrowserActivity extends WSActivity 
implements PageHost {
	
	@Override
	public void onCreateActivity(Bundle savedInstanceState) {

		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// set the window traits
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Set content view
		this.setContentView(R.layout.fragment_activity_layout);
		
		// The action bar may be absent, so the up button is enabled only when one exists.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
        // Only on first creation; a restored fragment would otherwise be added a second time.
        if (savedInstanceState == null) {
            BrowserFragment browserFragment = (BrowserFragment) getBrowserFragment();                    
            Bundle bundles = getIntent().getExtras();

            browserFragment.setMode(0);
            browserFragment.setArguments(bundles);   
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.add(R.id.fragment_container, browserFragment, "BrowserFragment");

    		// Commit the transaction
    		transaction.commit();
        }
	}

	@Override
	public void onBackPressed() {

		Fragment browserFrag = getSupportFragmentManager().findFragmentByTag("BrowserFragment");

		if (browserFrag != null) {
			// the fragment may handle the back press itself
			if (!((BrowserFragment)browserFrag).isToggled())
				super.onBackPressed();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Returns the fragment already registered under the tag, or a new instance that has not been
	 * added. Before onCreateActivity adds it, each call yields a separate unattached instance.
	 */
	protected SherlockFragment  getBrowserFragment() {

		BrowserFragment browserF = (BrowserFragment) getSupportFragmentManager().findFragmentByTag("BrowserFragment");

		if (browserF == null) {
			browserF = (BrowserFragment) BrowserFragment.instantiate(this, BrowserFragment.class.getName());
		    }

		return browserF;
	}
	
	
	@Override
	public InjectableWebViewClient getWebViewClient() {
		return ((BrowserFragment)getBrowserFragment()).getWebViewClient();
	}

	@Override
	public WebView getWebView() {
		return ((BrowserFragment)getBrowserFragment()).getWebView();
	}

}
