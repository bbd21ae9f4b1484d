package com.gardalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.BrowserActivity;
import com.gardalio.mobile.android.activity.SecureBrowserActivity;
import com.gardalio.mobile.android.browser.RecordingSession;

/**
 * Saved accounts from the app's start, one test a job: a sign-in recorded in the browser adds an
 * account. Under Robolectric the web view loads no page and runs no script, so the tests finish
 * the pages that the app loads and do what the page script (assets/cgps.js) does, through the
 * app's AndroidCallback interface.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

	static final String FIRST_BANK = "http://127.0.0.1:8089/sites/first-sample-bank.html";
	static final String SECOND_CARD = "http://127.0.0.1:8089/sites/second-sample-card.html";

	@Test
	public void aRecordedSignInAddsAnAccount() {
		Activity home = home();
		Activity browser = addAccount(home, R.id.btn_add_financial_account);
		assertEquals(SecureBrowserActivity.class, browser.getClass());
		follow(browser, "https://localhost:8443/signonportal.example?redirect=1001");
		assertEquals(FIRST_BANK, loaded(browser));
		signIn(browser, FIRST_BANK, "ann", "s3cret");
		assertEquals(browser.getString(R.string.text_confirm_save), text(browser, R.id.message));
		save(browser);
		assertEquals(browser.getString(R.string.acc_add_successful), text(browser, R.id.message));
		AppStart.back(browser, home);

		browser = addAccount(home, R.id.btn_add_other_account);
		assertEquals(BrowserActivity.class, browser.getClass());
		follow(browser, SECOND_CARD);
		assertEquals(SECOND_CARD, loaded(browser));
		signIn(browser, SECOND_CARD, "bob", "pa55");
		save(browser);
		AppStart.back(browser, home);

		assertEquals(List.of("0", "First Sample Bank"), accounts(home));
	}

	/** A new user's first run, to home (phone). */
	public static Activity home() {
		return AppStartTest.createPin(AppStartTest.activate(AppStartTest.signIn(AppStart.launch())));
	}

	/**
	 * Home's "Add account", then the kind of account: the browser that records the sign-in opens
	 * with the kind's page of sites, which the web view then loads.
	 */
	public static Activity addAccount(Activity home, int kind) {
		home.findViewById(R.id.btn_add_account).performClick();
		AppStart.settle();
		home.findViewById(kind).performClick();
		Activity browser = AppStart.next();
		loaded(browser);
		return browser;
	}

	/** The web view of a browser screen. */
	public static WebView webView(Activity browser) {
		return (WebView) browser.findViewById(R.id.web_browser);
	}

	/**
	 * The web view loads the page the app last asked it for: the page starts and finishes (the app
	 * then injects its page script and talks to it). Answers the page's address.
	 */
	public static String loaded(Activity browser) {
		WebView web = webView(browser);
		String url = shadowOf(web).getLastLoadedUrl();
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
		AppStart.idle();
		return url;
	}

	/** The user taps a link: the app takes it, or else the web view goes to it. */
	public static void follow(Activity browser, String url) {
		WebView web = webView(browser);
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
		}
		AppStart.settle();
	}

	/**
	 * The user signs in on the page at the address: the page script answers the app's check of the page's sign-in
	 * fields, then reports the typed sign-in as the app asked it to record (a known site's fields,
	 * or any form's).
	 */
	public static void signIn(Activity browser, String url, String user, String password) {
		WebView web = webView(browser);
		RecordingSession script = (RecordingSession) shadowOf(web).getJavascriptInterface("AndroidCallback");
		if (sent(browser).startsWith("javascript:Android_verify_first_page(")) {
			script.notifyFirstPageStatus("true");
			AppStart.idle();
		}
		String record = sent(browser);
		assertTrue(record, record.startsWith("javascript:Android_record("));
		if (record.contains("\"loginElements\"")) {
			script.setLoginElementsJSON(url, "{\"status\":1,\"pageNumber\":0,\"loginElements\":["
					+ "{\"inpType\":\"text\",\"xPath\":\"/html/body/form[1]/input[1]\",\"xPathValue\":\"" + user + "\"},"
					+ "{\"inpType\":\"password\",\"xPath\":\"/html/body/form[1]/input[2]\",\"xPathValue\":\"" + password + "\"},"
					+ "{\"inpType\":\"submit\",\"xPath\":\"/html/body/form[1]/input[3]\"}]}");
		} else {
			script.setLoginElements(url, "inpType:text::xPath:/html/body/form[1]/input[1]::xPathValue:" + user
					+ ",inpType:password::xPath:/html/body/form[1]/input[2]::xPathValue:" + password);
		}
		AppStart.idle();
	}

	/** The script the app last sent to the page. */
	public static String sent(Activity browser) {
		return shadowOf(webView(browser)).getLastLoadedUrl();
	}

	/** Saves the recorded sign-in, behind the PIN. */
	public static void save(Activity browser) {
		browser.findViewById(R.id.btn_save).performClick();
		AppStart.idle();
	}

	/** The names in home's list of accounts. */
	public static List<String> accounts(Activity home) {
		ListView list = (ListView) home.findViewById(android.R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.account_name)).getText().toString());
		}
		return names;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
