/*
 * Robolectric test of WSSWebView.fillFields on a view built over the application context: what the
 * view evaluated is read back from the shadow's last evaluated JavaScript, and each refused input
 * must throw ValidationException.
 */
package com.gardalio.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * fillFields hands the page script the card and addresses, and refuses what the script cannot
 * fill: an expiry month or year that is not an integer, a state that is not two letters.
 */
@RunWith(RobolectricTestRunner.class)
public class WSSWebViewTest {

	/**
	 * A new view for each test instance, so the last evaluated script comes only from this test.
	 */
	private final WSSWebView webView = new WSSWebView(RuntimeEnvironment.getApplication());

	@Test
	public void fillFieldsSendsTheCardAndRefusesANonIntegerExpiry() throws ValidationException {
		// Null arguments leave their keys out, so only "creditCard" appears in the script.
		webView.fillFields(null, card(12, 2030), null, null);
		assertEquals("gardalio.fillFields({\"creditCard\":{\"cardNumber\":\"4111111111111111\",\"expireMonth\":12,"
				+ "\"expireYear\":2030}})", shadowOf(webView).getLastEvaluatedJavascript());
		webView.fillFields(null, null, address("IL"), null);
		assertEquals("gardalio.fillFields({\"shippingAddress\":{\"state\":\"IL\",\"zip\":\"62701\"}})",
				shadowOf(webView).getLastEvaluatedJavascript());

		// Numeric text is still refused: "12" and "2030" pass as Strings, not Integers.
		refused(card("12", 2030), null);
		refused(card(12, "2030"), null);
		refused(card(12, 2030), address("Illinois"));
	}

	private void refused(Map<String, Object> card, Map<String, Object> address) {
		try {
			webView.fillFields(null, card, address, null);
			// Reached only if no exception was thrown; the expected ValidationException is caught
			// and ignored.
			fail("fillFields accepted " + card + " " + address);
		} catch (ValidationException expected) {
		}
	}

	/**
	 * Integer arguments give an accepted card; a String for either one gives a refused card.
	 */
	private static Map<String, Object> card(Object month, Object year) {
		Map<String, Object> card = new LinkedHashMap<String, Object>();
		card.put("cardNumber", "4111111111111111");
		card.put("expireMonth", month);
		card.put("expireYear", year);
		return card;
	}

	private static Map<String, Object> address(String state) {
		Map<String, Object> address = new LinkedHashMap<String, Object>();
		address.put("state", state);
		address.put("zip", "62701");
		return address;
	}
}
