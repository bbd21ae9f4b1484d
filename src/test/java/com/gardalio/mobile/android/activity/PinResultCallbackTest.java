/*
 * Drives PinResultCallback directly on a freshly built EnterPinActivity and checks how the screen
 * ends. It feeds the callback the get-key answer for the correct PIN, an error answer parsed from
 * JSON, or null. Setup activates a user with PIN 1357 through MasterPinTest, and teardown wipes
 * it, so each test starts over. The first test depends on order: the first good unlock creates the
 * vault test key, and a second unlock after the session is cleared must derive the same session
 * key.
 */
package com.gardalio.mobile.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStartTest;
import com.gardalio.mobile.android.MasterPinTest;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.bizdata.VaultKeyManager;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.service.ServiceResponse;
import com.gardalio.mobile.android.util.GsonProvider;

/**
 * The PIN service's get-key answers as the PIN screen handles them: the right PIN and the vault test
 * key, an unknown device (105) and no answer. MasterPinTest walks the wrong PINs (101 to 104).
 */
@RunWith(RobolectricTestRunner.class)
public class PinResultCallbackTest {

	/**
	 * Used by setup and by the get-key answer; the digits "1357" typed in the first test match it,
	 * while "2468" in assertRefused does not.
	 */
	private static final String PIN = "1357";

	/**
	 * Runs before each test, so every test begins from an activated user whose PIN is PIN.
	 */
	@Before
	public void activatedUserWithPin() {
		MasterPinTest.activatedUserWithPin(PIN);
	}

	/**
	 * Clears what setup and the test stored, so a test key made by one test is not there for the
	 * next; the first test asserts that none exists at its start.
	 */
	@After
	public void leave() {
		MasterPinTest.wipe();
	}

	@Test
	public void firstUnlockCreatesTheVaultTestKeyAndLaterUnlocksAreCheckedAgainstIt() {
		assertFalse(VaultKeyManager.hasTestKey());
		EnterPinActivity screen = pinScreen("1357");

		new PinResultCallback(screen).onResponse(MasterPinTest.getKey(PIN));

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// On success the screen returns the typed PIN as a char array under "WantPin"; only its
		// first digit, '1' from "1357", is checked.
		assertEquals('1', shadowOf(screen).getResultIntent().getCharArrayExtra("WantPin")[0]);
		assertTrue(VaultKeyManager.hasTestKey());
		// Cloned so the later comparisons use the bytes as they were after the first unlock, apart
		// from any change to the manager's own array.
		byte[] sessionKey = PinManager.getInstance().getSessionKey().clone();

		// Ends the session, so the second unlock must derive the key again instead of reusing the
		// one held.
		PinManager.getInstance().setSession(false, null);
		assertNull(PinManager.getInstance().getSessionKey());
		new PinResultCallback(pinScreen("1357")).onResponse(MasterPinTest.getKey(PIN));
		// The second unlock gives the same key as the first, which is what lets the stored test
		// key verify it.
		assertArrayEquals(sessionKey, PinManager.getInstance().getSessionKey());
		assertTrue(VaultKeyManager.verifyTestKey(sessionKey));
		assertFalse(VaultKeyManager.verifyTestKey(new byte[sessionKey.length]));
	}

	@Test
	public void anUnknownDeviceOrNoAnswerRefusesAndKeepsTheTypedPin() {
		// Error code 105 shows the mismatch message; a null answer shows the connection error.
		assertRefused(105, R.string.pin_do_not_match);
		assertRefused(null, R.string.error_unable_to_connect);
	}

	/** The answer (null: no answer) refuses the PIN with the message and keeps the typed PIN. */
	private static void assertRefused(Integer code, int message) {
		// "2468" differs from PIN, and its first digit '2' is checked at the end to show the typed
		// PIN is kept.
		EnterPinActivity screen = pinScreen("2468");
		// A null code passes null itself to onResponse rather than an answer object.
		new PinResultCallback(screen).onResponse(code == null ? null : answer(code));
		assertFalse(screen.isFinishing());
		// RESULT_CANCELED is an activity's default result, so this shows no result was set.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals(screen.getString(message), error(screen));
		assertEquals('2', screen.pin[0]);
	}

	/** The PIN screen as a protected action opens it, with the digits typed on its keypad. */
	private static EnterPinActivity pinScreen(String digits) {
		// The same "WantPin" key names the boolean extra sent here and the char-array extra that
		// the screen returns on success.
		Intent prompt = new Intent(WSApplication.getInstance(), EnterPinActivity.class).putExtra("WantPin", true);
		// setup() takes the activity through create, start and resume, so its keypad views exist
		// before typing.
		EnterPinActivity screen = Robolectric.buildActivity(EnterPinActivity.class, prompt).setup().get();
		AppStartTest.type(screen, digits);
		return screen;
	}

	private static ServiceResponse answer(int code) {
		// Parses through the app's Gson a response with only Error.Code set; code 105 gives
		// {"Error":{"Code":105}}.
		return GsonProvider.getGson().fromJson("{\"Error\":{\"Code\":" + code + "}}", ServiceResponse.class);
	}

	private static String error(Activity screen) {
		// Reads the text the screen shows in its error_message view.
		return ((TextView) screen.findViewById(R.id.error_message)).getText().toString();
	}
}
