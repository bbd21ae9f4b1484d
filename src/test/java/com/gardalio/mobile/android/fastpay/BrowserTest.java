/*
 * Opens HomeActivity as an activated user, switches to the browser tab and drives its WebView. The
 * tests call the tab's WebViewClient and WebChromeClient callbacks directly and read Robolectric
 * shadow state. Each test uses the home, web and address fields set before it. The helpers replay
 * the events a real WebView would raise: visit sends page-start, a history push and page-finish in
 * that order, and clickDialogButton finds a dialog fragment by tag and presses one of its buttons.
 * AppStart.idle follows actions that post work, so dialogs and loads have happened before the
 * assertions.
 */
package com.gardalio.mobile.android.fastpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.support.v4.app.DialogFragment;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.activity.HomeActivity;

/**
 * The phone's browser tab, reached from the app's start as an activated user with a PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/**
	 * Set before each test, after the tab switch has been idled, so they refer to the browser
	 * tab's views.
	 */
	private HomeActivity home;
	private WebView web;
	private EditText address;

	@Before
	public void openBrowserTab() {
		home = (HomeActivity) AppStart.launchActivated();
		// Index 2 of the action bar navigation is the browser tab; idling lets the switch finish
		// before the views are looked up.
		home.getSupportActionBar().setSelectedNavigationItem(2);
		AppStart.idle();
		web = (WebView) home.findViewById(R.id.web_browser);
		address = (EditText) home.findViewById(R.id.address);
	}

	@Test
	public void addressBarOpensAnAddressOrSearches() {
		enter("example.com");
		assertEquals("http://example.com", shadowOf(web).getLastLoadedUrl());

		// Text with a space goes to the search page instead; the space becomes '+' in searchparam,
		// and the token comes from the running application.
		enter("cute cats");
		assertEquals("http://127.0.0.1:8089/search/results?dtid=14&pid=1001&wstoken=" + WSApplication.getInstance().getTokenGuid()
				+ "&src=FromMobileSearchField&searchparam=cute+cats", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void backForwardAndStopRefresh() {
		ImageButton stopRefresh = (ImageButton) home.findViewById(R.id.stopRefresh);
		visit("http://one.example/");
		visit("http://two.example/");
		assertEquals("http://two.example/", address.getText().toString());
		// After two visits there is an entry to go back to, but none forward.
		assertTrue(home.findViewById(R.id.back).isEnabled());
		assertFalse(home.findViewById(R.id.forward).isEnabled());

		home.findViewById(R.id.back).performClick();
		// Page-finished is what refreshes the back and forward buttons, so it is sent by hand
		// after going back.
		client().onPageFinished(web, "http://one.example/");
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(home.findViewById(R.id.forward).isEnabled());
		home.findViewById(R.id.forward).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());

		// While no page is loading, the button reloads.
		stopRefresh.performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// Once a page starts loading, the button shows the clear icon and a click stops the load,
		// so the reload count stays at 1.
		client().onPageStarted(web, "http://three.example/", null);
		assertEquals(R.drawable.ic_action_clearbar, shadowOf(stopRefresh.getDrawable()).getCreatedFromResId());
		stopRefresh.performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void sslWarningStopsOrContinues() {
		List<String> answers = new ArrayList<String>();
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				answers.add("proceed");
			}

			@Override
			public void cancel() {
				answers.add("cancel");
			}
		};
		// SSL_UNTRUSTED brings up the warning dialog tagged "3016".
		SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("bad.example", "nobody", "", ""), "https://bad.example/");

		client().onReceivedSslError(web, handler, error);
		AppStart.idle();
		// button3 cancels the load and button1 proceeds; the handler records each answer in order.
		clickDialogButton("3016", R.id.button3);
		client().onReceivedSslError(web, handler, error);
		AppStart.idle();
		clickDialogButton("3016", R.id.button1);

		assertEquals(List.of("cancel", "proceed"), answers);
	}

	@Test
	public void anSslErrorWithoutAWarningCancelsTheLoad() {
		List<String> answers = new ArrayList<String>();
		// Only cancel is overridden, because this error is expected never to proceed.
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void cancel() {
				answers.add("cancel");
			}
		};
		// SSL_DATE_INVALID is answered with no dialog, so the cancel is recorded at once, without
		// idling.
		client().onReceivedSslError(web, handler,
				new SslError(SslError.SSL_DATE_INVALID, new SslCertificate("late.example", "nobody", "", ""), "https://late.example/"));
		assertEquals(List.of("cancel"), answers);
	}

	@Test
	public void locationPromptAnswersTheSite() {
		List<String> answers = new ArrayList<String>();
		// The callback records origin, allow and retain; the prompt names the site's host, not its
		// whole address.
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://maps.example/",
				(origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
		AppStart.idle();
		assertTrue(AppStart.describe(home).contains("maps.example wants to use your location."));

		// Allow answers true without retaining, and the prompt's views are gone afterwards.
		home.findViewById(R.id.allow).performClick();
		AppStart.idle();

		assertEquals(List.of("http://maps.example/ true false"), answers);
		assertNull(home.findViewById(R.id.allow));
	}

	@Test
	public void phoneAndMailLinksGoToOtherApps() {
		// True means the WebView does not load the link itself; each link instead starts an
		// ACTION_VIEW activity with the link as its data, read in order from the started-activity
		// queue.
		assertTrue(client().shouldOverrideUrlLoading(web, "tel:5551234"));
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(client().shouldOverrideUrlLoading(web, "mailto:help@example.com"));
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

		assertEquals(Intent.ACTION_VIEW + " tel:5551234", call.getAction() + " " + call.getDataString());
		assertEquals(Intent.ACTION_VIEW + " mailto:help@example.com", mail.getAction() + " " + mail.getDataString());
	}

	@Test
	public void offlinePageUntilTheConnectionIsBack() {
		// Keeps the active network and the open page so both can be compared after the connection
		// returns.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		String page = shadowOf(web).getLastLoadedUrl();

		// A null active network and a connectivity broadcast make the tab show the bundled offline
		// page and disable the address bar.
		shadowOf(cm).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppStart.idle();
		assertEquals("file:///android_asset/no_internet.html", shadowOf(web).getLastLoadedUrl());
		assertFalse(address.isEnabled());

		// Restoring the network and broadcasting again reloads the page that was open before.
		shadowOf(cm).setActiveNetworkInfo(network);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppStart.idle();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertTrue(address.isEnabled());
	}

	private WebViewClient client() {
		// The client the tab installed on its WebView; the tests call its callbacks as the WebView
		// would.
		return shadowOf(web).getWebViewClient();
	}

	/** Types into the address bar and presses enter. */
	private void enter(String text) {
		address.setText(text);
		AppStart.pressEnter(address);
	}

	/** What the web view reports while it loads a page and adds it to its history. */
	private void visit(String url) {
		client().onPageStarted(web, url, null);
		// The history push falls between start and finish, so the buttons read the new history
		// when page-finished arrives.
		shadowOf(web).pushEntryToHistory(url);
		client().onPageFinished(web, url);
	}

	private void clickDialogButton(String tag, int button) {
		// The tag is the one the dialog was shown with; the cast expects a DialogFragment.
		DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
		dialog.getDialog().findViewById(button).performClick();
		AppStart.idle();
	}
}
