package com.gardalio.mobile.android.fastpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.AppStartTest;
import com.gardalio.mobile.android.activity.CreatePinActivity;

/**
 * The master PIN rules of PinCreateFragment, entered on its PIN pad: repeated, sequential
 * (in a row or down a keypad column) and short PINs are refused with their messages, and the
 * confirmation must match.
 */
@RunWith(RobolectricTestRunner.class)
public class PinCreateFragmentTest {

	private Activity screen;
	private PinCreateFragment fragment;

	@Before
	public void openPinCreation() {
		screen = AppStart.start(new Intent(AppStart.install(), CreatePinActivity.class));
		AppStart.idle();
		fragment = (PinCreateFragment) ((FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentByTag("PinCreateFragmentTag");
	}

	@Test
	public void weakPinsAreRefusedWithTheirMessage() {
		assertEquals(screen.getString(R.string.pin_repeated), refusal("1112"));
		assertEquals(screen.getString(R.string.pin_sequential), refusal("2345"));
		assertEquals(screen.getString(R.string.pin_sequential), refusal("8765"));
		// 2580 and 9630 run down a keypad column (2-5-8-0 and 9-6-3-0), so they count as
		// sequential even though their digits are not consecutive.
		assertEquals(screen.getString(R.string.pin_sequential), refusal("2580"));
		assertEquals(screen.getString(R.string.pin_sequential), refusal("9630"));

		// Below four digits the confirm box stays locked, so the check is asked for directly.
		AppStartTest.type(screen, "135");
		assertFalse(fragment.validateNewPin());
		assertEquals(screen.getString(R.string.pin_short), AppStart.closeDialog());
	}

	@Test
	public void theConfirmationMustMatch() {
		AppStartTest.type(screen, "1357");
		AppStart.tap(screen.findViewById(R.id.confirm_pin));
		// A PIN that passes the rules moves on to the confirm box, which is why the fragment has
		// left its creating step.
		assertFalse(fragment.isCreatingStep);
		AppStartTest.type(screen, "1358");
		// A mismatching confirmation keeps the create button disabled, so submitPin is called
		// directly to reach the mismatch message.
		assertFalse(screen.findViewById(R.id.create_pin_button).isEnabled());

		assertFalse(fragment.submitPin());
		assertEquals(screen.getString(R.string.edit_pin_mismatch), AppStart.closeDialog());
		// A mismatch sends the fragment back to the creating step, so the user starts over.
		assertTrue(fragment.isCreatingStep);
	}

	@Test
	public void turningTheDeviceKeepsOnePinScreen() {
		// After the configuration change the container must hold exactly one child; two would mean
		// the fragment was added again when the activity was recreated.
		screen = AppStart.reconfigure(screen, "+land");
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.fragment_container)).getChildCount());
	}

	/** Types the PIN, goes on to the confirm box and answers the message it is refused with. */
	private String refusal(String pin) {
		AppStartTest.type(screen, pin);
		AppStart.tap(screen.findViewById(R.id.confirm_pin));
		// A refused PIN stays at the creating step, and the dialog's text is the refusal.
		assertTrue(fragment.isCreatingStep);
		return AppStart.closeDialog();
	}
}
