/*
 * Checks AppStore's per-store URL matching and StoreLauncher's routing, all on the Robolectric
 * application. launchIfStoreUrl turns a store's web link into an intent for that store's app and
 * answers whether it started one. getStore picks the store from the installer package recorded for
 * this app.
 */
package com.gardalio.mobile.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Which links are store links, and where StoreLauncher sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLauncherTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void storeLinksInWebAndAppForm() {
		// Each store accepts both its web form and its app scheme; the other store's link, an
		// unrelated site and an empty string are refused.
		assertTrue(AppStore.GOOGLE_PLAY.isStoreUrl("https://play.google.com/store/apps/details?id=com.example.partner"));
		assertTrue(AppStore.GOOGLE_PLAY.isStoreUrl("market://details?id=com.example.partner"));
		assertTrue(AppStore.AMAZON.isStoreUrl("http://www.amazon.com/gp/mas/dl/android?p=com.example.partner"));
		assertTrue(AppStore.AMAZON.isStoreUrl("amzn://apps/android?p=com.example.partner"));
		assertFalse(AppStore.GOOGLE_PLAY.isStoreUrl("http://www.amazon.com/gp/mas/dl/android?p=com.example.partner"));
		assertFalse(AppStore.AMAZON.isStoreUrl("http://example.com/"));
		assertFalse(AppStore.GOOGLE_PLAY.isStoreUrl(""));
	}

	@Test
	public void storeLinksOpenTheirStoreAppOthersAreLeftToTheCaller() {
		// The web link is rewritten to the market scheme with the same id before it is started.
		assertTrue(StoreLauncher.launchIfStoreUrl(app, "https://play.google.com/store/apps/details?id=com.example.partner"));
		assertEquals("market://details?id=com.example.partner", nextStarted().getDataString());
		assertTrue(StoreLauncher.launchIfStoreUrl(app, "http://www.amazon.com/gp/mas/dl/android?p=com.example.partner"));
		Intent amazon = nextStarted();
		assertEquals(Intent.ACTION_VIEW + " amzn://apps/android?p=com.example.partner", amazon.getAction() + " " + amazon.getDataString());
		// The launch is made from an application context rather than an activity, and Android
		// requires FLAG_ACTIVITY_NEW_TASK for that.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, amazon.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		// A store URL that is not a details page, and a foreign URL that carries an id, both start
		// nothing, so the queue stays empty.
		assertFalse(StoreLauncher.launchIfStoreUrl(app, "https://play.google.com/store/search?q=vault"));
		assertFalse(StoreLauncher.launchIfStoreUrl(app, "http://example.com/?id=com.example.partner"));
		assertNull(nextStarted());

		// From here the shadow refuses intents that no installed activity handles, so with no
		// store app present even a valid market link answers false.
		shadowOf(app).checkActivities(true);
		assertFalse(StoreLauncher.launchIfStoreUrl(app, "market://details?id=com.example.partner"));
	}

	@Test
	public void storeIsTheOneThatInstalledTheApp() {
		// With no installer recorded the store is Google Play; recording the Amazon store as
		// installer switches it.
		assertEquals(AppStore.GOOGLE_PLAY, StoreLauncher.getStore());
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
		assertEquals(AppStore.AMAZON, StoreLauncher.getStore());
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}
}
