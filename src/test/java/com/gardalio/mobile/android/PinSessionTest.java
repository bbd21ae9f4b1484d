package com.gardalio.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import com.aol.mobile.onepoint.R;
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
		key = MasterPinTest.getKey(PIN).getResponseObject(String.class);
	}

	@After
	public void leave() {
		MasterPinTest.wipe();
	}

	@Test
	public void eachTimeoutChoiceKeepsTheUnlockForItsMinutes() {
		WSApplication app = WSApplication.getInstance();
		int[] minutes = app.getResources().getIntArray(R.array.pin_timeout_values);
		// "always ask", 5, 10, 15 and 30 minutes
		assertArrayEquals(new int[] { 0, 5, 10, 15, 30 }, minutes);
		assertEquals(minutes.length, app.getResources().getStringArray(R.array.pin_timeout_display_labels).length);
		for (int choice = 0; choice < minutes.length; choice++) {
			app.setPinTimeoutDelay(choice);
			PinManager.getInstance().setSession(true, key);
			later(Duration.ofSeconds(1));
			assertEquals(minutes[choice] > 0, PinManager.getInstance().isUnlocked());
			later(Duration.ofMinutes(minutes[choice]));
			assertFalse(PinManager.getInstance().isUnlocked());
		}
	}

	@Test
	public void leavingTheAppLocksAfterASecondUnlessThePinIsRemembered() {
		WSApplication app = WSApplication.getInstance();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		PinManager.getInstance().setSession(true, key);

		// "remember PIN" is on at first: the unlock outlives leaving the app
		assertTrue(app.isRememberPinAcrossAppStarts());
		home.pause();
		later(Duration.ofSeconds(2));
		assertTrue(PinManager.getInstance().isUnlocked());
		home.resume();

		app.setRememberPinAcrossAppStarts(false);
		home.pause();
		later(Duration.ofMillis(500));
		home.resume();
		later(Duration.ofSeconds(2));
		assertTrue(PinManager.getInstance().isUnlocked());

		home.pause();
		MasterPinTest.waitFor(() -> app.timerExpired);
		later(Duration.ofSeconds(1));
		assertFalse(PinManager.getInstance().isUnlocked());
		assertNull(PinManager.getInstance().getSessionKey());
		home.resume();
		assertFalse(app.timerExpired);
	}

	/** Lets the time pass, running what the main looper has due. */
	private static void later(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}
}
