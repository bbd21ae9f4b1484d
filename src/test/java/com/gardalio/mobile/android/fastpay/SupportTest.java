/*
 * Checks the tablet's help path and the rate dialog, starting each test from a fresh home screen
 * of an activated user. Clicks go through the overflow and the footer into SupportActivity, and
 * from its boxes into the browser and the store. Started intents are read one at a time from the
 * application's shadow queue, so each click is followed by exactly one read. The rate tests drive
 * the browser tab's WebViewClient by hand and move WSApplication's rate state through
 * setRateDialog to check shouldShowRateDialog.
 */
package com.gardalio.mobile.android.fastpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.activity.BrowserActivity;
import com.gardalio.mobile.android.tablet.activity.HomeActivity;
import com.gardalio.mobile.android.tablet.activity.SupportActivity;

/**
 * Support pages, the version line and the store links, on the tablet, from the app's start as an
 * activated user with a PIN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class SupportTest {

	private HomeActivity home;

	@Before
	public void startHome() {
		home = (HomeActivity) AppStart.launchActivated();
	}

	@Test
	public void helpOpensTheSupportPagesTheVersionAndTheStore() {
		// The overflow has to open before the footer is used; its third child is the entry that
		// the next assertion shows starts SupportActivity.
		home.findViewById(R.id.overflow).performClick();
		((ViewGroup) home.findViewById(R.id.tab_button_footer)).getChildAt(2).performClick();
		Activity support = AppStart.next();
		assertEquals(SupportActivity.class, support.getClass());
		assertEquals("1.0", ((TextView) support.findViewById(R.id.version_subtext)).getText().toString());

		// Product support is followed into the started BrowserActivity so that its WebView's
		// loaded URL can be checked, while terms and privacy are checked only by the webUrl extra
		// of their intents.
		support.findViewById(R.id.product_support_label_box).performClick();
		Activity page = AppStart.next();
		assertEquals(BrowserActivity.class, page.getClass());
		assertEquals("http://127.0.0.1:8089/pages/support.html", shadowOf((WebView) page.findViewById(R.id.web_browser)).getLastLoadedUrl());
		support.findViewById(R.id.terms_and_conditions_box).performClick();
		assertEquals("http://127.0.0.1:8089/pages/terms.html", nextStarted().getStringExtra("webUrl"));
		support.findViewById(R.id.privacy_policy_box).performClick();
		assertEquals("http://127.0.0.1:8089/pages/privacy_policy.html", nextStarted().getStringExtra("webUrl"));

		// Rating leaves the app with a VIEW intent on the market scheme for this app's own package
		// name.
		support.findViewById(R.id.rate_label_box).performClick();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=" + home.getPackageName(), store.getAction() + " " + store.getDataString());
	}

	@Test
	public void rateDialogAfterTheThirdFinishedSignInOpensTheStore() {
		home.selectTab(2);
		AppStart.idle();
		WebView web = (WebView) home.findViewById(R.id.web_browser);
		// The count is static, so it is reset here; otherwise sign-ins counted by an earlier test
		// in the same JVM would move the point at which the dialog appears.
		BrowserFragment.finishedLoginCount = 0;

		// Calling shouldOverrideUrlLoading directly reports a finished sign-in to the fragment
		// without loading any page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "finishedlogin:");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "finishedlogin:");
		AppStart.idle();
		// Two finished sign-ins are not enough, so no fragment tagged 2002 exists yet; the third
		// adds it.
		assertNull(home.getSupportFragmentManager().findFragmentByTag("2002"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "finishedlogin:");
		AppStart.idle();
		DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("2002");
		// The dialog's button3 is the one that opens the store, and choosing it also stops the
		// dialog from being asked again.
		dialog.getDialog().findViewById(R.id.button3).performClick();
		AppStart.idle();

		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=" + home.getPackageName(), store.getAction() + " " + store.getDataString());
		assertFalse(WSApplication.getInstance().shouldShowRateDialog());
	}

	/** Rated or refused for good: never asked again; otherwise asked again once 72 hours have passed. */
	@Test
	public void rateDialogInterval() {
		WSApplication app = WSApplication.getInstance();
		// One hour in milliseconds, 60 * 60 * 1000 = 3,600,000; the long suffix keeps products
		// such as 73 * hour from overflowing int.
		long hour = 60 * 60 * 1000L;
		assertTrue(app.shouldShowRateDialog());

		// Showing the dialog counts as asking, so right afterwards it is not due.
		home.showRateDialog();
		assertFalse(app.shouldShowRateDialog());
		// With true, the time given is when it was last asked: 71 hours back is still too soon,
		// and 73 hours back is past the interval.
		app.setRateDialog(true, System.currentTimeMillis() - 71 * hour);
		assertFalse(app.shouldShowRateDialog());
		app.setRateDialog(true, System.currentTimeMillis() - 73 * hour);
		assertTrue(app.shouldShowRateDialog());

		// With false, not even 1000 hours back brings the dialog back.
		app.setRateDialog(false, System.currentTimeMillis() - 1000 * hour);
		assertFalse(app.shouldShowRateDialog());
	}

	/**
	 * Each call removes one intent from the queue and answers null once the queue is empty.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
