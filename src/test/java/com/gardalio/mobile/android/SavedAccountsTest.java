package com.gardalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.BrowserActivity;
import com.gardalio.mobile.android.activity.EnterPinActivity;
import com.gardalio.mobile.android.activity.SecureBrowserActivity;
import com.gardalio.mobile.android.browser.RecordingSession;
import com.gardalio.mobile.android.fastpay.BrowserFragment;
import com.gardalio.mobile.android.fastpay.SecureBrowserFragment;
import com.gardalio.mobile.android.models.AccountsAddPlayStatus;
import com.gardalio.mobile.android.tablet.fragment.TabbedBrowserFragment;
import com.gardalio.stub.WebServiceStandIn;

/**
 * Saved accounts from the app's start, one test a job, with the web-service stand-in: a sign-in
 * recorded in the browser adds an account (on the tablet in a secure browser tab); an account
 * opens with its sign-in replayed; accounts are renamed, their sign-in viewed and updated, and
 * deleted, behind the PIN; the service's login script is injected and account rows show
 * favicons. Under Robolectric the web view loads no page and runs no script, so the tests finish
 * the pages that the app asks for and do what the page script (assets/cgps.js) does, through the
 * app's AndroidCallback interface.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

	/** The add-financial-account page's link to First Sample Bank (1001), which the app looks up. */
	public static final String FIRST_BANK_LINK = "https://localhost:8443/signonportal.example?redirect=1001";
	public static final String FIRST_BANK = "http://127.0.0.1:8089/sites/first-sample-bank.html";
	public static final String SECOND_CARD = "http://127.0.0.1:8089/sites/second-sample-card.html";

	@Test
	public void aRecordedSignInAddsAnAccount() {
		Activity home = AppStartTest.home();
		Activity browser = addAccount(home, R.id.btn_add_financial_account);
		// A financial account records in the secure browser, and an "other" account in the plain
		// one.
		assertEquals(SecureBrowserActivity.class, browser.getClass());
		follow(browser, FIRST_BANK_LINK);
		// Following the bank link, the app looks up site 1001 and loads the bank's page, not the
		// link.
		assertEquals(FIRST_BANK, loaded(browser));
		signIn(browser, FIRST_BANK, "ann", "s3cret");
		assertEquals(browser.getString(R.string.text_confirm_save), text(browser, R.id.message));
		save(browser);
		// enterPin fails unless the app asks here. The later saves use pinIfAsked, since the
		// unlock may still hold.
		enterPin(browser);
		assertEquals(browser.getString(R.string.acc_add_successful), text(browser, R.id.message));
		AppStart.back(browser, home);

		browser = addAccount(home, R.id.btn_add_other_account);
		assertEquals(BrowserActivity.class, browser.getClass());
		follow(browser, SECOND_CARD);
		assertEquals(SECOND_CARD, loaded(browser));
		signIn(browser, SECOND_CARD, "bob", "pa55");
		save(browser);
		pinIfAsked(browser);
		AppStart.back(browser, home);

		// The second account is named after its host's label, "0" for 127.0.0.1.
		assertEquals(List.of("0", "First Sample Bank"), accounts(home));
	}

	/**
	 * A sign-in recorded on any page keeps its user name and password whole, a colon or the word
	 * "password" in them included, and the app prints neither.
	 */
	@Test
	public void aRecordedSignInIsKeptWholeAndNotPrinted() {
		Activity home = AppStartTest.home();
		// Everything printed while the sign-in is recorded is caught, to check that the password
		// is not among it.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			record(home, R.id.btn_add_other_account, SECOND_CARD, SECOND_CARD, "bob@password.example", "pa:55");
		} finally {
			// Restored in finally, so a failure does not leave later code printing into the
			// buffer.
			System.setOut(out);
		}
		// The message is the whole capture, so a failure shows what was printed.
		assertFalse(printed.toString(), printed.toString().contains("pa:55"));
		assertEquals(List.of("bob@password.example", "pa:55"), credentials(home, "0"));
	}

	@Test
	public void anAccountOpensWithItsSignInReplayed() {
		Activity home = homeWithTwoAccounts();
		// After 15 minutes the vault is locked, so opening an account must ask for the PIN first.
		pinTimeoutRunsOut();

		tap(home, "First Sample Bank");
		assertTrue(asksForPin());
		Activity browser = opened(home);
		assertEquals(SecureBrowserActivity.class, browser.getClass());
		assertEquals(FIRST_BANK, loaded(browser));
		String replay = replay(browser);
		assertTrue(replay, replay.contains("\"inpType\":\"text\"") && replay.contains("\"xPathValue\":\"ann\""));
		assertTrue(replay, replay.contains("\"inpType\":\"password\"") && replay.contains("\"xPathValue\":\"s3cret\""));
		AppStart.back(browser, home);

		// No PIN check here: opened() enters it only if the app asks, and the unlock from the
		// first account may still hold.
		tap(home, "0");
		browser = opened(home);
		assertEquals(BrowserActivity.class, browser.getClass());
		assertEquals(SECOND_CARD, loaded(browser));
		replay = replay(browser);
		assertTrue(replay, replay.contains("\"xPathValue\":\"bob\"") && replay.contains("\"xPathValue\":\"pa55\""));
	}

	@Test
	public void accountsAreRenamedViewedUpdatedAndDeleted() {
		Activity home = homeWithTwoAccounts();
		pinTimeoutRunsOut();

		Dialog rename = menu(home, "0", R.string.menu_edit_account_name);
		EditText name = editText(rename.getWindow().getDecorView());
		// Done is disabled for an empty name and for one another account already has. It is
		// enabled only for a new name.
		View done = rename.findViewById(R.id.button3);
		name.setText("");
		assertFalse(done.isEnabled());
		name.setText("First Sample Bank");
		assertFalse(done.isEnabled());
		name.setText("Second Sample Card");
		assertTrue(done.isEnabled());
		done.performClick();
		AppStart.idle();
		assertTrue(asksForPin());
		enterPin(home);
		assertEquals(List.of("First Sample Bank", "Second Sample Card"), accounts(home));

		// Renaming keeps the account's sign-in.
		assertEquals(List.of("bob", "pa55"), credentials(home, "Second Sample Card"));

		menu(home, "First Sample Bank", R.string.menu_update_account_login);
		Activity browser = opened(home);
		assertEquals(FIRST_BANK, loaded(browser));
		signIn(browser, FIRST_BANK, "ann", "n3w-s3cret");
		// Updating shows the edit confirmation, not the add one.
		assertEquals(browser.getString(R.string.text_edit_confirm_save), text(browser, R.id.message));
		save(browser);
		pinIfAsked(browser);
		assertEquals(browser.getString(R.string.acc_edit_successful), text(browser, R.id.message));
		AppStart.back(browser, home);
		assertEquals(List.of("ann", "n3w-s3cret"), credentials(home, "First Sample Bank"));

		menu(home, "Second Sample Card", R.string.menu_delete);
		// Deleting first asks for confirmation. closeDialog answers the dialog's message.
		assertEquals(home.getString(R.string.dialog_delete_account_message), AppStart.closeDialog());
		pinIfAsked(home);
		assertEquals(List.of("First Sample Bank"), accounts(home));
	}

	@Test
	public void theServicesLoginScriptIsUsedAndAccountsShowTheirFavicon() throws IOException {
		Activity home = AppStartTest.home();
		Activity browser = addAccount(home, R.id.btn_add_other_account);
		follow(browser, SECOND_CARD);
		WebView web = webView(browser);
		// Started and finished by hand, without the idle that loaded() adds, so the injected
		// script is read before queued work runs.
		shadowOf(web).getWebViewClient().onPageStarted(web, SECOND_CARD, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, SECOND_CARD);
		// The script injected in the page: the app's own, then the service's newer one.
		assertTrue(sent(browser).startsWith("javascript:/*"));
		assertTrue(sent(browser).endsWith(WebServiceStandIn.SCRIPT_END));
		// Lets the app go on to ask the page to record.
		AppStart.idle();
		signIn(browser, SECOND_CARD, "bob", "pa55");
		save(browser);
		pinIfAsked(browser);
		AppStart.back(browser, home);

		// The stand-in's site (127.0.0.1) has no favicon where the app looks, so its row shows the
		// placeholder.
		AppStart.settle();
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// The first row after the headers is the only account.
		ImageView favicon = (ImageView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.favicon);
		// sameAs compares pixels, so the row's bitmap is checked against the decoded asset.
		assertTrue(((BitmapDrawable) favicon.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeStream(home.getAssets().open("partner_fav_icon.png"))));
	}

	@Test
	@Config(qualifiers = "large")
	public void theTabletRecordsAFinancialSignInInASecureBrowserTab() {
		Activity home = AppStartTest.home();
		home.findViewById(R.id.btn_add_account).performClick();
		AppStart.settle();
		// On the tablet the kind of account is picked in a dialog, not on home's own views as
		// addAccount does.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_financial_account).performClick();
		AppStart.idle();
		Fragment tabs = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(tabs instanceof TabbedBrowserFragment);
		// The browser tab sits in the tabs fragment's child manager, under the tag
		// "BrowserFragment".
		BrowserFragment tab = (BrowserFragment) tabs.getChildFragmentManager().findFragmentByTag("BrowserFragment");
		assertTrue(tab instanceof SecureBrowserFragment);
		assertEquals(AccountsAddPlayStatus.RECORDING, tab.playStatus);
		// The tab's web view is found in home itself, so loaded() is given home.
		assertEquals("https://127.0.0.1:8443/pages/add_financial_account.html", loaded(home));
	}

	/**
	 * Home's "Add account", then the kind of account: the browser that records the sign-in opens
	 * with the kind's page of sites, which the web view then loads.
	 */
	public static Activity addAccount(Activity home, int kind) {
		home.findViewById(R.id.btn_add_account).performClick();
		// Lets the choice of kinds show before one is clicked.
		AppStart.settle();
		home.findViewById(kind).performClick();
		Activity browser = AppStart.next();
		// Finishes the first page, so the app has injected its script before the caller follows a
		// link.
		loaded(browser);
		return browser;
	}

	/**
	 * A new user's first run, then two accounts recorded: First Sample Bank (financial) and the
	 * Second Sample Card site (other, named after its host's label, "0" for 127.0.0.1).
	 */
	public static Activity homeWithTwoAccounts() {
		Activity home = AppStartTest.home();
		record(home, R.id.btn_add_financial_account, FIRST_BANK_LINK, FIRST_BANK, "ann", "s3cret");
		record(home, R.id.btn_add_other_account, SECOND_CARD, SECOND_CARD, "bob", "pa55");
		return home;
	}

	/** Adds an account of the kind by following the link to the page and signing in there. */
	public static void record(Activity home, int kind, String link, String page, String user, String password) {
		Activity browser = addAccount(home, kind);
		follow(browser, link);
		loaded(browser);
		signIn(browser, page, user, password);
		save(browser);
		pinIfAsked(browser);
		AppStart.back(browser, home);
	}

	/** Taps the account in home's list. */
	public static void tap(Activity home, String name) {
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// The name must be in the list: adapter positions count the headers first.
		int position = list.getHeaderViewsCount() + accounts(home).indexOf(name);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppStart.settle();
	}

	/**
	 * The browser that the app opens for an account, once the user has entered the PIN if the app
	 * asked for it and the app has found the account's sign-on site and checked its address.
	 */
	public static Activity opened(Activity home) {
		pinIfAsked(home);
		AppStart.settle();
		return AppStart.next();
	}

	/**
	 * The page script answers the app's check of the page's sign-in fields; answers the replay
	 * that the app then sends it.
	 */
	public static String replay(Activity browser) {
		// The app's AndroidCallback object. The test calls it as the page script would.
		RecordingSession script = (RecordingSession) shadowOf(webView(browser)).getJavascriptInterface("AndroidCallback");
		// The app may first ask the page to check its sign-in fields. Answering "true" makes it
		// send the replay.
		if (sent(browser).startsWith("javascript:Android_verify_first_page(")) {
			script.notifyFirstPageStatus("true");
			AppStart.idle();
		}
		String replay = sent(browser);
		assertTrue(replay, replay.startsWith("javascript:Android_playback("));
		// Reports page 0 filled, ending the playback.
		script.playbackCompleted("{\"status\":\"success\",\"pageNumber\":0,\"msg\":\"filled\"}");
		return replay;
	}

	/**
	 * Long-presses the account in home's list and picks the item of the menu that opens; answers
	 * the dialog open then.
	 */
	public static Dialog menu(Activity home, String name, int item) {
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// Only laid-out rows are children, so the account's row must be on screen.
		home.openContextMenu(list.getChildAt(list.getHeaderViewsCount() + accounts(home).indexOf(name)));
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// If no item matches, nothing is picked and the dialog returned is the menu itself.
			if (home.getString(item).equals(String.valueOf(items.getItemAtPosition(i)))) {
				items.performItemClick(items.getChildAt(i), i, i);
			}
		}
		AppStart.idle();
		return ShadowDialog.getLatestDialog();
	}

	/** The user name and password that the account's "View Sign-In Details" shows. */
	public static List<String> credentials(Activity home, String name) {
		menu(home, name, R.string.menu_view_creds);
		pinIfAsked(home);
		Dialog shown = ShadowDialog.getLatestDialog();
		List<String> credentials = List.of(text(shown, R.id.username), text(shown, R.id.password));
		// Closes the details, so the latest dialog is not this one afterwards.
		AppStart.closeDialog();
		return credentials;
	}

	/**
	 * Depth-first: returns the first EditText found under the view, or null if there is none.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The web view of a browser screen (or of the tablet's browser tab). */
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
		// Robolectric loads no page, so start and finish are reported by hand. The idle lets the
		// app react, for example by injecting its script.
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
		AppStart.idle();
		return url;
	}

	/** The user taps a link: the app takes it, or else the web view goes to it. */
	public static void follow(Activity browser, String url) {
		WebView web = webView(browser);
		// True means the app handles the link itself. Otherwise the web view is sent there as a
		// user's tap would.
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
		}
		AppStart.settle();
	}

	/**
	 * The user signs in on the page at the address: the page script answers the app's check of the
	 * page's sign-in fields, then reports the typed sign-in as the app asked it to record (a known
	 * site's fields, or any form's).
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
		// The answer takes the form the app's record call asks for: JSON if it mentions
		// "loginElements", else the plain form. In the plain form each field's pairs are joined by
		// "::" and fields by ",". Values go in as they are, so they must hold no quote, and in the
		// plain form no comma.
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
		// The app sends scripts as "javascript:" addresses, so the last loaded address is the last
		// script sent.
		return shadowOf(webView(browser)).getLastLoadedUrl();
	}

	/** The confirm window's Save. */
	public static void save(Activity browser) {
		browser.findViewById(R.id.btn_save).performClick();
		AppStart.idle();
	}

	/** The PIN timeout (15 minutes once the PIN is created) runs out: the vault is locked. */
	public static void pinTimeoutRunsOut() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
	}

	/** Enters the PIN if the app has just asked for it. */
	public static void pinIfAsked(Activity asking) {
		if (asksForPin()) {
			enterPin(asking);
		}
	}

	/** Whether the app has just asked for the master PIN. */
	public static boolean asksForPin() {
		// Peeks rather than takes, so enterPin or AppStart.next can still take the intent.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return next != null && EnterPinActivity.class.getName().equals(next.getComponent().getClassName());
	}

	/**
	 * The screen asks for the master PIN (EnterPinActivity, for a result): the user enters it, the
	 * service checks it and the screen gets the answer.
	 */
	public static void enterPin(Activity asking) {
		// Kept before next() takes it: receiveResult needs the intent the screen started.
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity pin = AppStart.next();
		assertEquals(EnterPinActivity.class, pin.getClass());
		// Must be the PIN the first run created.
		AppStartTest.type(pin, "1357");
		pin.findViewById(R.id.create_pin_button).performClick();
		AppStart.settle();
		// The PIN screen's result is handed to the asking screen by hand, as its activity result.
		shadowOf(asking).receiveResult(asked, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
		AppStart.idle();
	}

	/** The names in home's list of accounts. */
	public static List<String> accounts(Activity home) {
		ListView list = (ListView) home.findViewById(android.R.id.list);
		List<String> names = new ArrayList<String>();
		// Adapter positions count the headers first, so the names start after them.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.account_name)).getText().toString());
		}
		return names;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
