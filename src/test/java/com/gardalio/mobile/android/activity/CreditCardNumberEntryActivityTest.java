/*
 * Starts CreditCardNumberEntryActivity directly with an intent that gives a request code and a
 * card type, types digits through AppStartTest.type, and reads the number box back by mapping each
 * digit image's resource id to a character. Request code 12 is used for card numbers and 3 for a
 * security code. The tests check when Save is enabled, the grouping for American Express and Visa,
 * Del and Clear, a rotation, and the char array Save returns.
 */
package com.gardalio.mobile.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.AppStartTest;

/**
 * The number pad of the card form: Save waits for twelve places of a card number, its dashes
 * counted (three digits of a security code), Del takes the last digit back and Clear all of them, the digits are grouped by
 * the card type, and Save hands them back.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCardNumberEntryActivityTest {

	@Test
	public void aCardNumberIsGroupedByItsTypeAndHandedBack() {
		Activity pad = open(12, "American Express");
		AppStartTest.type(pad, "378282246");
		// Nine digits are not enough; six more make fifteen, and Save turns on.
		assertFalse(pad.findViewById(R.id.save).isEnabled());
		AppStartTest.type(pad, "310005");
		AppStart.settle();
		assertTrue(pad.findViewById(R.id.save).isEnabled());
		// American Express reads 4-6-5.
		assertEquals("3782-822463-10005", shown(pad));

		pad.findViewById(R.id.button_del).performClick();
		// Del drops only the final 5; the grouping of the digits before it stays as it was.
		assertEquals("3782-822463-1000", shown(pad));
		pad.findViewById(R.id.button_clear).performClick();
		assertEquals("", shown(pad));
		// After Clear the box is empty and Save must be disabled again.
		assertFalse(pad.findViewById(R.id.save).isEnabled());

		pad = open(12, "Visa");
		AppStartTest.type(pad, "4111111111111111");
		AppStart.settle();
		// Visa groups sixteen digits as 4-4-4-4.
		assertEquals("4111-1111-1111-1111", shown(pad));
		pad.findViewById(R.id.save).performClick();
		assertTrue(pad.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
		// The result is a char array under "enteredData"; trim drops any trailing blanks before it
		// is compared with the bare digits.
		assertEquals("4111111111111111", new String(shadowOf(pad).getResultIntent().getCharArrayExtra("enteredData")).trim());
	}

	@Test
	public void anAmericanExpressNumberKeepsItsLengthWhenTheDeviceTurns() {
		Activity pad = AppStart.reconfigure(open(12, "American Express"), "+land");
		// Sixteen digits are typed after rotating to landscape, yet only fifteen appear, so the
		// American Express limit survives the turn.
		AppStartTest.type(pad, "3782822463100059");
		assertEquals("3782-822463-10005", shown(pad));
	}

	@Test
	public void aSecurityCodeNeedsThreeDigits() {
		Activity pad = open(3, null);
		AppStartTest.type(pad, "12");
		assertFalse(pad.findViewById(R.id.save).isEnabled());
		AppStartTest.type(pad, "3");
		assertTrue(pad.findViewById(R.id.save).isEnabled());
		pad.findViewById(R.id.save).performClick();
		// Only the first three chars of the returned array are compared.
		assertEquals("123", new String(shadowOf(pad).getResultIntent().getCharArrayExtra("enteredData"), 0, 3));
	}

	private static Activity open(int requestCode, String cardType) {
		Intent intent = new Intent(AppStart.install(), CreditCardNumberEntryActivity.class)
				.putExtra("requestCode", requestCode).putExtra("creditCardType", cardType);
		return AppStart.start(intent);
	}

	/** The digits and dashes in the number box, read from the images it shows. */
	private static String shown(Activity pad) {
		ViewGroup digits = (ViewGroup) ((ViewGroup) pad.findViewById(R.id.entry_box)).getChildAt(0);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < digits.getChildCount(); i++) {
			Drawable drawable = ((ImageView) digits.getChildAt(i)).getDrawable();
			// An empty place has no drawable and maps to 0, which matches no resource id in
			// IMAGES, so it adds nothing.
			int image = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
			// The index d of the matching image picks the character at d in "0123456789-"; for
			// example, black_dash is at index 10 and gives '-'.
			for (int d = 0; d < IMAGES.length; d++) {
				if (IMAGES[d] == image) {
					out.append("0123456789-".charAt(d));
				}
			}
		}
		return out.toString();
	}

	/**
	 * Order matters: entries 0 to 9 must be the digit images in value order and entry 10 the dash,
	 * matching the character string above.
	 */
	private static final int[] IMAGES = { R.drawable.black_zero, R.drawable.black_one, R.drawable.black_two,
			R.drawable.black_three, R.drawable.black_four, R.drawable.black_five, R.drawable.black_six,
			R.drawable.black_seven, R.drawable.black_eight, R.drawable.black_nine, R.drawable.black_dash };
}
