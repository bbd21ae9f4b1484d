/*
 * Checks how long an unlock lasts by advancing the main looper's clock, so delayed locking work
 * runs as simulated time passes. Each test begins with an activated user whose PIN is set and with
 * the session key that PIN yields, and wipes the user afterwards. One test checks the chosen
 * timeout. The other pauses and resumes the home screen to check locking on leaving the app, with
 * and without "remember PIN".
 */
package com.gardalio.mobile.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.gardalio.mobile.android.activity.HomeActivity;
import com.gardalio.mobile.android.security.PinManager;

/** How long an unlock lasts: the chosen PIN timeout, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class PinSessionTest {

	private static final String PIN = "1357";
	private String key;

	@Before
	public void activatedUserWithPin() {
		MasterPinTest.activatedUserWithPin(PIN);
		// setSession needs this key; it comes back as the String response object of getKey.
		key = MasterPinTest.getKey(PIN).getResponseObject(String.class);
	}

	@After
	public void leave() {
		MasterPinTest.wipe();
	}

	@Test
	public void theChosenTimeoutKeepsTheUnlockForItsMinutes() {
		// "5 minutes", as the settings choose it
		WSApplication.getInstance().setPinTimeoutDelay(1);
		PinManager.getInstance().setSession(true, key);
		// After 4 of the 5 minutes the unlock still holds; 2 more minutes make 6, past the
		// timeout, so it must be gone.
		later(Duration.ofMinutes(4));
		assertTrue(PinManager.getInstance().isUnlocked());
		later(Duration.ofMinutes(2));
		assertFalse(PinManager.getInstance().isUnlocked());
	}

	@Test
	public void leavingTheAppLocksAfterASecondUnlessThePinIsRemembered() {
		WSApplication app = WSApplication.getInstance();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		PinManager.getInstance().setSession(true, key);

		// "remember PIN" is on at first: the unlock outlives leaving the app
		assertTrue(app.isRememberPinAcrossAppStarts());
		// With "remember PIN" on, pausing home must not lock, even once 2 seconds have passed.
		home.pause();
		later(Duration.ofSeconds(2));
		assertTrue(PinManager.getInstance().isUnlocked());
		home.resume();

		// With "remember PIN" off, resuming after 500 ms, inside the one-second window, must
		// cancel the lock, so 2 seconds later the vault is still unlocked.
		app.setRememberPinAcrossAppStarts(false);
		home.pause();
		later(Duration.ofMillis(500));
		home.resume();
		later(Duration.ofSeconds(2));
		assertTrue(PinManager.getInstance().isUnlocked());

		home.pause();
		// Waits until the application flags the expired timer, then lets one more second pass so
		// the lock and the clearing of the session key have run.
		MasterPinTest.waitFor(() -> app.timerExpired);
		later(Duration.ofSeconds(1));
		assertFalse(PinManager.getInstance().isUnlocked());
		assertNull(PinManager.getInstance().getSessionKey());
		home.resume();
		// Resuming home must reset the expired flag, so the next pause starts fresh.
		assertFalse(app.timerExpired);
	}

	/** Lets the time pass, running what the main looper has due. */
	private static void later(Duration time) {
		// idleFor moves the looper's clock forward by the duration and runs each task that falls
		// due within it, in time order.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}
}
