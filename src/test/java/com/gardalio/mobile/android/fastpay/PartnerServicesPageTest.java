/*
 * Starts the tablet HomeActivity, chosen by the large-screen qualifier, as an activated user and
 * checks the WebView in its services fragment. The link test fetches the services page over HTTP
 * from the address the WebView loaded and pulls out every href with a regex. It then feeds links
 * by position to the WebView client's shouldOverrideUrlLoading and checks where each one lands:
 * the browser tab, a market page or a launched partner app. The offline test turns the active
 * network off and on with connectivity broadcasts.
 */
package com.gardalio.mobile.android.fastpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.tablet.activity.HomeActivity;

/**
 * The partner services page on the tablet's home screen, served by the web-service stand-in, from
 * the app's start as an activated user with a PIN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class PartnerServicesPageTest {

	private HomeActivity home;
	private WebView web;
	private String servicesUrl;

	@Before
	public void startHome() {
		home = (HomeActivity) AppStart.launchActivated();
		web = (WebView) home.findViewById(R.id.fragment_services).findViewById(R.id.browser);
		// The token comes from the running app, so the address is built after launch; it must
		// equal the address the fragment loads.
		servicesUrl = "http://127.0.0.1:8089/pages/services.html?&dtid=3&pid=1001&token=" + WSApplication.getInstance().getTokenGuid();
	}

	@Test
	public void servicesPageLinksGoWhereTheCodeSendsThem() throws Exception {
		assertEquals(servicesUrl, shadowOf(web).getLastLoadedUrl());
		List<String> links = new ArrayList<String>();
		// The tests depend on the page's link order: indexes 0, 2 and 3 are followed, and 1 is
		// not.
		try (InputStream page = new URL(servicesUrl).openStream()) {
			Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(page.readAllBytes(), StandardCharsets.UTF_8));
			while (href.find()) {
				links.add(href.group(1));
			}
		}
		// Registers a main launcher activity under this package so the launch link can resolve to
		// it.
		ComponentName partnerApp = new ComponentName("com.example.partner", "com.example.partner.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(partnerApp);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(partnerApp, launcher);

		assertTrue(follow(links.get(0)));
		WebView browser = (WebView) home.findViewById(R.id.web_browser);
		assertEquals(links.get(0), shadowOf(browser).getLastLoadedUrl());
		assertNull(shadowOf(browser).getJavascriptInterface("AndroidCallback")); // a plain tab records no sign-in
		assertTrue(follow(links.get(2)));
		assertEquals("market://details?id=com.example.partner", nextStarted().getDataString());
		assertTrue(follow(links.get(3)));
		assertEquals(partnerApp, nextStarted().getComponent());
		// An extra query parameter after the package does not change which app is launched.
		assertTrue(follow(links.get(3) + "&from=services"));
		assertEquals(partnerApp, nextStarted().getComponent());
		// A link with an empty package value is still handled, but starts no activity.
		assertTrue(follow("http://app-launch.example/open?package="));
		assertEquals(null, nextStarted());
	}

	@Test
	public void offlinePageUntilTheConnectionIsBack() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();

		shadowOf(cm).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppStart.idle();
		assertEquals("file:///android_asset/no_internet.html", shadowOf(web).getLastLoadedUrl());

		shadowOf(cm).setActiveNetworkInfo(network);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppStart.idle();
		// Once the connection is back, the services address is loaded again.
		assertEquals(servicesUrl, shadowOf(web).getLastLoadedUrl());
	}

	/** A tap on a link of the page. */
	private boolean follow(String link) {
		// Returns the client's answer, where true means the WebView does not load the link itself.
		boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		AppStart.idle();
		return handled;
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
