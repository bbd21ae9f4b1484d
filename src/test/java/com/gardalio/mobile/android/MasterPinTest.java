package com.gardalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.ActivationActivity;
import com.gardalio.mobile.android.activity.CreditCardDetailActivity;
import com.gardalio.mobile.android.activity.EnterPinActivity;
import com.gardalio.mobile.android.bizdata.CreditCardManager;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;
import com.gardalio.mobile.android.bizdata.VaultKeyManager;
import com.gardalio.mobile.android.database.ActivationData;
import com.gardalio.mobile.android.interfaces.ResponseListener;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.service.ServiceResponse;
import com.gardalio.mobile.android.tablet.activity.SettingsActivity;
import com.gardalio.stub.WebServiceStandIn;

/**
 * Jobs 5 and 6 from the app's start: unlock with the PIN, wrong PINs and the wipe, change the PIN,
 * the PIN timeout and "remember PIN" settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterPinTest {

	/**
	 * The PIN the fixture creates; the wrong-PIN and change tests use 2468 as the other PIN.
	 */
	private static final String PIN = "1357";

	@Before
	public void activatedUserWithPinAndCard() {
		activatedUserWithPin(PIN);
		// a card saved in an unlocked session, then the session ends
		PinManager.getInstance().setSession(true, getKey(PIN).getResponseObject(String.class));
		assertEquals(0, CreditCardManager.getInstance().saveCard(new CreditCardSecureData("Travel", "Visa", "Sam Doe",
				"4111111111111111".toCharArray(), "123".toCharArray(), "12", "2030", "sam@example.com", "5550100", "Sam", "Doe",
				"1 Main St", "", "Springfield", "IL", "62701", true, "Sam", "Doe", "1 Main St", "", "Springfield", "IL", "62701"),
				PinManager.getInstance().getSessionKey()));
		// Closing the session drops the key, so tapCard finds the card asking for the PIN rather
		// than opening directly.
		PinManager.getInstance().setSession(false, null);
	}

	/**
	 * JUnit runs this after each test, failed ones included, so the next test does not inherit
	 * this test's user.
	 */
	@After
	public void leave() {
		wipe();
	}

	/**
	 * An activated user whose PIN was created at the web service (the stand-in), as activation and
	 * PIN creation leave the app; no PIN has been entered since.
	 */
	public static void activatedUserWithPin(String pin) {
		WebServiceStandIn.start();
		AppStart.install();
		// Clears any user that an earlier test left in the static database and caches.
		wipe();
		WSApplication app = WSApplication.getInstance();
		app.setActivationData(new ActivationData(new Date(), app.getTokenGuid(), "cookie"));
		ServiceResponse created = send((cb) -> PinManager.getInstance().sendCreatePin(null, null, app.getTokenGuid(), pin(pin), cb));
		assertEquals(0, created.getError().getCode());
		// as PinCreateCallback does
		app.setPinCreated(true);
		// The timeout the settings tests change: choosing the second row stores 1, the third
		// stores 2.
		app.setPinTimeoutDelay(3);
	}

	/** The web service's get-key answer to the PIN. */
	public static ServiceResponse getKey(String pin) {
		// The PIN is padded to the same eight slots as at creation, so these digits ask for the
		// key of the created PIN.
		return send((cb) -> PinManager.getInstance().sendGetKey(null, null, WSApplication.getInstance().getTokenGuid(), pin(pin), cb));
	}

	/**
	 * The app's own wipe. The database and the vault's caches are static and outlive a test, so a
	 * test starts and leaves the app without user.
	 */
	public static void wipe() {
		WSApplication.getInstance().resetSession(WSApplication.getInstance());
		PinManager.getInstance().setSession(false, null);
		// Drops intents queued by install or an earlier test, so that getNextStartedActivity
		// returns only what this test starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@Test
	public void rightPinOpensTheCard() {
		Activity home = AppStart.launch();
		// The PIN screen is only recorded as started, not created, so enterPin builds it from the
		// recorded intent.
		ShadowActivity.IntentForResult prompt = tapCard(home);

		Activity pinScreen = enterPin(prompt, PIN);

		assertTrue(pinScreen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).getResultCode());
		assertTrue(PinManager.getInstance().isUnlocked());
		// Robolectric does not deliver the PIN screen's result on its own, so it is handed back to
		// home by hand; home then starts the card's detail screen.
		shadowOf(home).receiveResult(prompt.intent, shadowOf(pinScreen).getResultCode(), shadowOf(pinScreen).getResultIntent());
		AppStart.idle();
		assertEquals(CreditCardDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPinsAreRefusedThenTheVaultIsWiped() {
		Activity home = AppStart.launch();
		ShadowActivity.IntentForResult prompt = tapCard(home);
		Activity pinScreen = AppStart.start(prompt.intent);

		// The error text is cleared on every attempt, so each assertion reads the reply to that
		// attempt alone.
		assertEquals(home.getString(R.string.pin_do_not_match), typePin(pinScreen, "2468"));
		assertEquals(home.getString(R.string.pin_do_not_match), typePin(pinScreen, "2468"));
		// The third wrong PIN warns that one chance is left; the fourth wipes.
		assertEquals(home.getString(R.string.pin_do_not_match_last_chance), typePin(pinScreen, "2468"));
		assertEquals(home.getString(R.string.pin_do_not_match_purge_data), typePin(pinScreen, "2468"));

		WSApplication app = WSApplication.getInstance();
		// The wipe starts activation from the application context, so the intent is read from the
		// application's shadow rather than home's.
		assertEquals(ActivationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(CreditCardManager.getInstance().getAllCards().isEmpty());
		assertNull(app.getActivationData());
		assertFalse(app.isPinCreated());
		assertFalse(VaultKeyManager.hasTestKey());
	}

	/**
	 * The xlarge qualifier gives the tablet home, which is not a HomeActivity, so openSettings
	 * goes through the footer.
	 */
	@Test
	@Config(qualifiers = "xlarge")
	public void changedPinUnlocksInItsPlace() {
		Activity home = AppStart.launch();
		SherlockFragmentActivity settings = openSettings(home);
		settings.findViewById(R.id.settings_master_pin_layout).performClick();
		pinAnswer(settings, PIN);

		// the PIN screen in update mode: the new PIN twice, then save
		AppStartTest.type(settings, "2468");
		// A raw touch-down on the confirm field, rather than a click, moves typing to it before
		// the new PIN is typed a second time.
		settings.findViewById(R.id.confirm_pin).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AppStartTest.type(settings, "2468");
		settings.findViewById(R.id.create_pin_button).performClick();
		// "PIN changed": its OK closes the settings
		String changed = "287454021";
		// The dialog only appears once the background change request has answered, so the test
		// polls for the fragment.
		waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag(changed) != null);
		Dialog dialog = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(changed)).getDialog();
		assertEquals(settings.getString(R.string.pin_changed), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.button3).performClick();
		assertTrue(settings.isFinishing());

		Activity again = openSettings(home);
		again.findViewById(R.id.settings_master_pin_layout).performClick();
		ShadowActivity.IntentForResult prompt = shadowOf(again).getNextStartedActivityForResult();
		Activity pinScreen = AppStart.start(prompt.intent);
		// After the change the old PIN is refused and the new one below is accepted.
		assertEquals(again.getString(R.string.pin_do_not_match), typePin(pinScreen, PIN));
		typePin(pinScreen, "2468");
		assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).getResultCode());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void timeoutAndRememberAreSetFromTheSettings() {
		SherlockFragmentActivity settings = openSettings(AppStart.launch());
		settings.findViewById(R.id.settings_remember_pin_layout).performClick();
		pinAnswer(settings, PIN);

		ListView choices = (ListView) settings.findViewById(R.id.choices_list);
		// The second row stores timeout 1, shown afterwards as five minutes.
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		((CompoundButton) settings.findViewById(R.id.compat_check_switch)).performClick();

		WSApplication app = WSApplication.getInstance();
		// Read straight after the taps: the row and the switch store their values at once, not on
		// leaving the screen.
		assertEquals(1, app.getPinTimeoutDelay());
		assertFalse(app.isRememberPinAcrossAppStarts());
		// Going back returns to the settings list, whose value text shows the timeout just chosen.
		settings.onBackPressed();
		AppStart.idle();
		assertEquals(settings.getString(R.string.five_minutes),
				((TextView) settings.findViewById(R.id.settings_remember_pin_value)).getText().toString());
	}

	@Test
	public void thePhoneMenuOpensTheSettingsWhereATimeoutIsChosen() {
		// With no qualifier the home is the phone's HomeActivity, so openSettings uses the menu.
		SherlockFragmentActivity settings = openSettings(AppStart.launch());
		settings.findViewById(R.id.settings_remember_pin_layout).performClick();
		pinAnswer(settings, PIN);

		ListView choices = (ListView) settings.findViewById(R.id.choices_list);
		choices.performItemClick(choices.getChildAt(2), 2, 2);
		assertEquals(2, WSApplication.getInstance().getPinTimeoutDelay());
	}

	/** The settings from the home's "options": the phone's menu, the tablet's footer. */
	private static SherlockFragmentActivity openSettings(Activity home) {
		// Cleared so that the first started activity read below is the settings.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		if (home instanceof com.gardalio.mobile.android.activity.HomeActivity) {
			AppStart.menu(home, R.id.options);
		} else {
			// On the tablet the footer may be hidden; the overflow button then shows it.
			if (home.findViewById(R.id.tab_button_footer).getVisibility() != View.VISIBLE) {
				home.findViewById(R.id.overflow).performClick();
			}
			ArrayList<View> found = new ArrayList<>();
			// The options entry is found by its content description, and the click goes to the
			// found view's parent.
			home.getWindow().getDecorView().findViewsWithText(found, home.getString(R.string.options), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			((View) found.get(0).getParent()).performClick();
		}
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
		SherlockFragmentActivity settings = (SherlockFragmentActivity) AppStart.start(started);
		AppStart.idle();
		return settings;
	}

	/** Taps the saved card in the phone home's cards tab; the card asks for the PIN. */
	private static ShadowActivity.IntentForResult tapCard(Activity home) {
		((SherlockFragmentActivity) home).getSupportActionBar().setSelectedNavigationItem(3);
		// Selecting the cards tab posts work to the main looper; idling lets the list fill before
		// its first row is tapped.
		AppStart.idle();
		ListView cards = (ListView) home.findViewById(R.id.list);
		cards.performItemClick(cards.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult prompt = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(EnterPinActivity.class.getName(), prompt.intent.getComponent().getClassName());
		// startActivityForResult also queues the intent among the plain started activities;
		// popping it here keeps later reads from seeing it.
		shadowOf(home).getNextStartedActivity();
		return prompt;
	}

	private static Activity enterPin(ShadowActivity.IntentForResult prompt, String pin) {
		Activity pinScreen = AppStart.start(prompt.intent);
		typePin(pinScreen, pin);
		return pinScreen;
	}

	/** Types the PIN on the keypad, taps OK and returns the error shown, or null when it is accepted. */
	private static String typePin(Activity pinScreen, String pin) {
		TextView error = (TextView) pinScreen.findViewById(R.id.error_message);
		// Cleared first so that an earlier attempt's error cannot end the wait at once.
		error.setText("");
		AppStartTest.type(pinScreen, pin);
		pinScreen.findViewById(R.id.create_pin_button).performClick();
		// The screen either finishes on a right PIN or shows an error after the background check,
		// so both end the wait.
		waitFor(() -> pinScreen.isFinishing() || error.getText().length() > 0);
		return pinScreen.isFinishing() ? null : error.getText().toString();
	}

	/** Enters the PIN that the activity's fragment asked for and hands the PIN screen's result back to it. */
	private static void pinAnswer(Activity asker, String pin) {
		ShadowActivity.IntentForResult prompt = shadowOf(asker).getNextStartedActivityForResult();
		Activity pinScreen = enterPin(prompt, pin);
		shadowOf(asker).receiveResult(prompt.intent, shadowOf(pinScreen).getResultCode(), shadowOf(pinScreen).getResultIntent());
		AppStart.idle();
	}

	/**
	 * Arrays.copyOf pads with zero chars, so 1357 becomes four digits followed by four zero chars.
	 */
	private static char[] pin(String digits) {
		// the PIN screens keep the PIN in eight slots
		return Arrays.copyOf(digits.toCharArray(), 8);
	}

	private static ServiceResponse send(Consumer<ResponseListener<ServiceResponse>> request) {
		// One-element arrays let the callback lambda set results that the waiting code reads.
		ServiceResponse[] answer = new ServiceResponse[1];
		boolean[] done = new boolean[1];
		request.accept((response) -> {
			answer[0] = response;
			done[0] = true;
		});
		waitFor(() -> done[0]);
		return answer[0];
	}

	/** Waits for the app's background work (BackgroundTask threads), running the main looper. */
	public static void waitFor(BooleanSupplier done) {
		// Gives up after 20 seconds, failing the test rather than hanging it.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Each pass sleeps 20 ms for the worker threads, then runs the callbacks they posted
			// to the main looper, which is where done usually turns true.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
