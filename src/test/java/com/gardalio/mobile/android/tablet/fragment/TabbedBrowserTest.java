/*
 * Robolectric tests, run with the "large" qualifier, that launch the home activity as an activated
 * user before each test and then drive the browser by clicks and direct calls. After each action
 * they let queued main-thread work finish with AppStart.idle(), then check tab counts, loaded
 * URLs, icons and view visibility. Tabs are counted by probing getTab with rising indexes, and
 * closing goes through the tab's own close view rather than a browser method. The secure-tab tests
 * open the tab from a Bundle carrying its webUrl, as an account would.
 */
package com.gardalio.mobile.android.tablet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.tablet.activity.HomeActivity;
import com.gardalio.mobile.android.views.BrowserTabListView;
import com.gardalio.mobile.android.views.BrowserTabView;

/**
 * The tablet's browser tabs and the home screen's search bar, from the app's start as an activated
 * user with a PIN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class TabbedBrowserTest {

	private HomeActivity home;

	@Before
	public void startHome() {
		// Runs before every test, so each test begins from a fresh launch and no tab state carries
		// over from another test.
		home = (HomeActivity) AppStart.launchActivated();
	}

	@Test
	public void tabsOpenAndClose() {
		// After switching to tab index 2 and idling, exactly one browser tab is expected to exist
		// already.
		home.selectTab(2);
		AppStart.idle();
		BrowserTabListView tabs = (BrowserTabListView) home.findViewById(R.id.tabs);
		assertEquals(1, countTabs(tabs));

		// Two clicks before one idle still add two tabs: 1 + 2 = 3.
		home.findViewById(R.id.addNewButtonId).performClick();
		home.findViewById(R.id.addNewButtonId).performClick();
		AppStart.idle();
		assertEquals(3, countTabs(tabs));
		// The first tab, out of sight, leaves with its fragment.
		TabbedBrowserFragment browser = (TabbedBrowserFragment) home.getSupportFragmentManager().findFragmentByTag("TabbedBrowserFragmentTab");
		close(tabs.getTab(0));
		assertEquals(2, countTabs(tabs));
		// Only non-null entries are counted, so the check reads 2 whatever empty slots the list
		// may keep.
		assertEquals(2, browser.getChildFragmentManager().getFragments().stream().filter(f -> f != null).count());

		// Of the two tabs left, index 1 goes first and then index 0, which empties the list;
		// countTabs then sees getTab(0) return null and gives 0.
		close(tabs.getTab(1));
		assertEquals(1, countTabs(tabs));
		close(tabs.getTab(0));
		assertEquals(0, countTabs(tabs));
		// With no tab left, the home search bar is shown again.
		assertTrue(home.findViewById(R.id.search_bar).isShown());
		// A dialog answer that reaches the browser with no tab selected is dropped.
		browser.onPositiveClick(1, null);
	}

	@Test
	public void secureTabKeepsItsLockIcon() {
		Bundle account = new Bundle();
		account.putString("webUrl", "http://127.0.0.1:8089/sites/first-sample-bank.html");
		// The true flag with a webUrl bundle opens the tab that the assertions below expect to be
		// secure.
		home.openBrowserTab(true, account);
		AppStart.idle();
		BrowserTabView tab = ((BrowserTabListView) home.findViewById(R.id.tabs)).getTab(0);
		WebView web = (WebView) home.findViewById(R.id.web_browser);
		assertEquals("http://127.0.0.1:8089/sites/first-sample-bank.html", shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView does not run page callbacks itself, so the test calls the client's
		// onPageFinished to run the app's page-finished handling.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:8089/sites/first-sample-bank.html");

		assertTrue(tab.isSecure());
		assertTrue(tab.hasFixedIcon());
		assertEquals(R.drawable.icon_secure, shadowOf(tab.getIconView().getDrawable()).getCreatedFromResId());
		// The address bar stays hidden for a secure tab.
		assertEquals(View.GONE, home.findViewById(R.id.addressContainer).getVisibility());
	}

	@Test
	public void aSecureTabComesBackSecureFromSavedState() {
		Bundle account = new Bundle();
		account.putString("webUrl", "http://127.0.0.1:8089/sites/first-sample-bank.html");
		home.openBrowserTab(true, account);
		AppStart.idle();
		// restore hands back a new activity, so views are looked up from it and not from the old
		// one.
		home = (HomeActivity) AppStart.restore(home);
		BrowserTabView tab = ((BrowserTabListView) home.findViewById(R.id.tabs)).getTab(0);
		assertTrue(tab.isSecure());
		assertEquals(View.GONE, home.findViewById(R.id.addressContainer).getVisibility());
	}

	@Test
	public void homeSearchBarOpensAnAddressOrSearchesInTheBrowser() {
		EditText search = (EditText) home.findViewById(R.id.search_bar);
		search.setText("example.com");
		AppStart.pressEnter(search);
		WebView web = (WebView) home.findViewById(R.id.web_browser);
		assertEquals("http://example.com", shadowOf(web).getLastLoadedUrl());
		EditText address = (EditText) home.findViewById(R.id.address);
		address.setText("example.org");
		AppStart.pressEnter(address);
		assertEquals("http://example.org", shadowOf(web).getLastLoadedUrl());

		home.selectTab(0);
		AppStart.idle();
		// Looked up again after the switch, so the text goes to the view the current screen holds.
		search = (EditText) home.findViewById(R.id.search_bar);
		search.setText("cute cats");
		home.findViewById(R.id.search).performClick();
		AppStart.idle();
		BrowserTabListView tabs = (BrowserTabListView) home.findViewById(R.id.tabs);
		// The search opens a second tab beside the one from the address loads above.
		assertEquals(2, countTabs(tabs));
		web = (WebView) home.findViewById(R.id.web_browser);
		// The query's space is sent as '+', and the token comes from the running application.
		assertEquals("http://127.0.0.1:8089/search/results?dtid=13&pid=1001&wstoken=" + WSApplication.getInstance().getTokenGuid()
				+ "&src=FromMobileSearchField&searchparam=cute+cats", shadowOf(web).getLastLoadedUrl());
		assertFalse(search.isShown());
	}

	private static int countTabs(BrowserTabListView tabs) {
		int count = 0;
		// Assumes the tabs sit at 0, 1, 2… with no gap; an empty list returns 0 at once.
		while (tabs.getTab(count) != null) {
			count++;
		}
		return count;
	}

	/** Taps the tab's close button. */
	private static void close(BrowserTabView tab) {
		tab.getChildAt(2).performClick();
		// Idling here lets the removal finish before the caller counts tabs.
		AppStart.idle();
	}
}
