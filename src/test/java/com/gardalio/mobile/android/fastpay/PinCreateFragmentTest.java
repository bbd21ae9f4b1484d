package com.gardalio.mobile.android.fastpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.activity.CreatePinActivity;

/**
 * The master PIN rules of PinCreateFragment, entered on its PIN pad: repeated, sequential
 * (in a row or down a keypad column) and short PINs are refused with their messages, and the
 * confirmation must match.
 */
@RunWith(RobolectricTestRunner.class)
public class PinCreateFragmentTest {

	private static final int[] KEYS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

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
		assertEquals(screen.getString(R.string.pin_sequential), refusal("2580"));
		assertEquals(screen.getString(R.string.pin_sequential), refusal("9630"));

		// Below four digits the confirm box stays locked, so the check is asked for directly.
		type("135");
		assertFalse(fragment.validateNewPin());
		assertEquals(screen.getString(R.string.pin_short), dismissDialog());
	}

	@Test
	public void theConfirmationMustMatch() {
		type("1357");
		AppStart.tap(screen.findViewById(R.id.confirm_pin));
		assertFalse(fragment.isCreatingStep);
		type("1358");
		assertFalse(screen.findViewById(R.id.create_pin_button).isEnabled());

		assertFalse(fragment.submitPin());
		assertEquals(screen.getString(R.string.edit_pin_mismatch), dismissDialog());
		assertTrue(fragment.isCreatingStep);
	}

	/** Types the PIN, goes on to the confirm box and answers the message it is refused with. */
	private String refusal(String pin) {
		type(pin);
		AppStart.tap(screen.findViewById(R.id.confirm_pin));
		assertTrue(fragment.isCreatingStep);
		return dismissDialog();
	}

	private void type(String digits) {
		for (char digit : digits.toCharArray()) {
			screen.findViewById(KEYS[digit - '0']).performClick();
		}
	}

	/** The open dialog's message, after which its OK button closes it. */
	private String dismissDialog() {
		AppStart.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
		dialog.findViewById(R.id.button3).performClick();
		AppStart.idle();
		return message;
	}
}
