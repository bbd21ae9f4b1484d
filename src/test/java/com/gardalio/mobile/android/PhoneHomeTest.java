/*
 * Launches the app as an activated user and drives the phone's home screen two ways, each test
 * from a fresh launch. The first selects an action-bar tab, checks the services page its web view
 * loads, then hands that web view's client a sign-on link and checks that a new browser screen
 * loads it. The second picks help from the options menu and checks the support screen that opens,
 * its fragment and its label box.
 */
package com.gardalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.BrowserActivity;
import com.gardalio.mobile.android.fastpay.MenuSupportFragment;
import com.gardalio.mobile.android.tablet.activity.SupportActivity;

/**
 * What the phone's home reaches besides its saved accounts, browser and cards, from the app's
 * start as an activated user with a PIN: the services tab, and help from the options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHomeTest {

	@Test
	public void theServicesTabOpensItsSignOnLinksInTheBrowser() {
		Activity home = AppStart.launchActivated();
		ActionBar bar = ((SherlockFragmentActivity) home).getSupportActionBar();
		// Tab index 1 is the second tab; the assertion below expects it to be the services page.
		bar.selectTab(bar.getTabAt(1));
		// Runs the pending work before the tab's web view is read, so the URL checked below is the
		// one the selection loaded.
		AppStart.idle();
		WebView web = (WebView) home.findViewById(R.id.browser);
		// The expected address ends with the application's current token GUID, so it holds only
		// when the page request carries the same token that WSApplication holds.
		assertEquals("http://127.0.0.1:8089/pages/services.html?&dtid=4&pid=1001&token=" + WSApplication.getInstance().getTokenGuid(),
				shadowOf(web).getLastLoadedUrl());

		String link = "http://127.0.0.1:8089/sites/first-sample-bank.html";
		// True means the client takes the link itself rather than letting this web view load it,
		// so a separate browser screen must start with that same address.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Activity browser = AppStart.next();
		assertEquals(BrowserActivity.class, browser.getClass());
		assertEquals(link, shadowOf((WebView) browser.findViewById(R.id.web_browser)).getLastLoadedUrl());
	}

	@Test
	public void helpFromTheMenuOpensTheSupportPages() {
		Activity home = AppStart.launchActivated();
		AppStart.menu(home, R.id.help);
		SherlockFragmentActivity support = (SherlockFragmentActivity) AppStart.next();
		assertEquals(SupportActivity.class, support.getClass());
		// Support content must sit in fragment_container as a MenuSupportFragment, not just be any
		// started screen.
		assertTrue(support.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MenuSupportFragment);
		assertTrue(support.findViewById(R.id.product_support_label_box).isShown());
	}
}
