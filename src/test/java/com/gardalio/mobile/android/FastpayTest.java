package com.gardalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.interfaces.PageHost;

/**
 * Fastpay from the app's start: a saved card (American Express, a 3-digit code), then, past the
 * PIN timeout, a checkout page in the browser whose script reports its fields; the card chosen and
 * the PIN entered fill the page with exactly its digits, and each field can be sent on its own
 * from the card's pages (phone) or its one page (tablet).
 */
@RunWith(RobolectricTestRunner.class)
public class FastpayTest {

	/**
	 * This is typed into the address bar and checked as the last loaded URL. The fill itself is
	 * driven by calling the web view client directly below.
	 */
	private static final String CHECKOUT = "http://127.0.0.1:8089/pages/checkout.html";
	/**
	 * A 15-digit American Express number. It is used both to save the card and to match what the
	 * page is sent.
	 */
	private static final String AMEX = "378282246310005";

	@Test
	public void aCardFillsACheckoutPageOnThePhone() {
		Activity home = AppStartTest.home();
		WebView page = checkout(home);
		View fastpay = home.findViewById(R.id.fragmentContainer);
		// On the phone each section is its own page, and leftIcon goes back to the list of
		// sections.
		fastpay.findViewById(R.id.contactInfo).performClick();
		AppStart.idle();
		assertEquals("ann@example.com", send(page, fastpay.findViewById(R.id.emailAddr)));
		fastpay.findViewById(R.id.leftIcon).performClick();
		AppStart.idle();
		fastpay.findViewById(R.id.creditCard).performClick();
		AppStart.idle();
		assertEquals(AMEX, send(page, fastpay.findViewById(R.id.cardNum)));
		assertEquals("123", send(page, fastpay.findViewById(R.id.secCode)));
		fastpay.findViewById(R.id.leftIcon).performClick();
		AppStart.idle();
		fastpay.findViewById(R.id.billingInfo).performClick();
		AppStart.idle();
		assertEquals("1 Main St", send(page, fastpay.findViewById(R.id.streetAddr)));
	}

	@Test
	@Config(qualifiers = "large")
	public void aCardFillsACheckoutPageOnTheTablet() {
		Activity home = AppStartTest.home();
		WebView page = checkout(home);
		View fastpay = home.findViewById(R.id.fragmentContainer);
		// On the tablet every field is on one page, so no section is opened first.
		assertEquals(AMEX, send(page, fastpay.findViewById(R.id.cardNum)));
		assertEquals("ann@example.com", send(page, fastpay.findViewById(R.id.emailAddr)));
	}

	/**
	 * Saves a card, opens the browser later on the checkout page, lets its script report the
	 * fields, chooses the card and enters the PIN: the page gets the card's fields.
	 */
	private static WebView checkout(Activity home) {
		// This is the first save since PIN creation, so it asks for the PIN.
		CardsTest.addCard(home, CardsTest.cards(home), "Shopping", "American Express", AMEX, null, true);
		// Past the timeout, choosing the card below asks for the PIN again.
		CardsTest.later();
		if (home instanceof com.gardalio.mobile.android.activity.HomeActivity) {
			ActionBar bar = ((SherlockFragmentActivity) home).getSupportActionBar();
			// Tab 2 is the browser.
			bar.selectTab(bar.getTabAt(2));
		} else {
			((android.view.ViewGroup) home.findViewById(R.id.tab_button_holder)).getChildAt(2).performClick();
		}
		AppStart.idle();

		EditText address = (EditText) home.findViewById(R.id.address);
		address.requestFocus();
		shadowOf(home).setCurrentFocus(address); // Robolectric's activity reports only the focus it is told
		address.setText(CHECKOUT);
		// IME_NULL acts like the Enter key and loads the typed address.
		address.onEditorAction(EditorInfo.IME_NULL);
		WebView page = ((PageHost) home).getWebView();
		assertEquals(CHECKOUT, shadowOf(page).getLastLoadedUrl());

		// The page's script counts the fields it can fill; the card list opens.
		((WebViewClient) ((PageHost) home).getWebViewClient()).shouldOverrideUrlLoading(page, "wssevent://fields?count=12");
		AppStart.idle();
		ListView cards = (ListView) home.findViewById(R.id.fragmentContainer).findViewById(R.id.list);
		assertEquals(1, cards.getCount());
		cards.performItemClick(cards.getChildAt(0), 0, 0);
		AppStart.idle();
		// The fields are filled only after the PIN is entered.
		CardsTest.unlock(home);

		// The fill must carry the whole card number and code, as checked below, not a masked form.
		String fill = shadowOf(page).getLastEvaluatedJavascript();
		assertTrue(fill, fill.startsWith("gardalio.fillFields({"));
		assertTrue(fill, fill.contains("\"cardNumber\":\"" + AMEX + "\""));
		assertTrue(fill, fill.contains("\"ccv\":\"123\""));
		assertTrue(fill, fill.contains("\"email\":\"ann@example.com\""));
		assertTrue(fill, fill.contains("\"street\":\"1 Main St\""));
		return page;
	}

	/** Taps the field on the card's page; the value the page's script is handed for its focused field. */
	private static String send(WebView page, View field) {
		field.performClick();
		AppStart.idle();
		String script = shadowOf(page).getLastLoadedUrl();
		// The pattern allows one or two "javascript:" prefixes.
		assertTrue(script, script.matches("javascript:(javascript:)?setCCVal\\(\".*\"\\)"));
		// setCCVal(" is 10 characters long, and the last two characters are the closing quote and
		// bracket. For javascript:setCCVal("123") this leaves 123.
		return script.substring(script.indexOf("setCCVal(\"") + 10, script.length() - 2);
	}
}
