/*
 * Builds CreditCardDetailActivity, finds its CreditCardDetailsFragment by the tag
 * "CCAddFragmentTag" and drives the form as a user would. The card number and security code are
 * the exception: they go straight to the fragment's onActivityResult, as the number pad returns
 * them. save picks a card type, enters the number, taps Save and returns the text of the message
 * dialog, or null when no message shows. Save reports one field at a time, so the tests learn the
 * form's order of checks from which message comes back. A valid number with no name yields the
 * name message, which the type tests take as "number accepted".
 */
package com.gardalio.mobile.android.fastpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Locale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.activity.CreditCardDetailActivity;
import com.gardalio.mobile.android.activity.EnterPinActivity;

/**
 * The rules of the card form, as its Save button applies them: card-type detection from the
 * number's prefix, length and check digit; each field's own message, in the form's order; the
 * expiry from this month on and its month and year picker; the shipping address that follows the
 * billing address while its box is ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCardDetailsFragmentTest {

	/**
	 * Kept to drive the activity's lifecycle; screen and form both come from it.
	 */
	private ActivityController<CreditCardDetailActivity> controller;
	private Activity screen;
	private CreditCardDetailsFragment form;

	@Before
	public void openTheForm() {
		controller = Robolectric.buildActivity(CreditCardDetailActivity.class,
				new Intent(AppStart.install(), CreditCardDetailActivity.class)).setup();
		screen = controller.get();
		AppStart.idle();
		form = (CreditCardDetailsFragment) ((FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentByTag("CCAddFragmentTag");
	}

	@Test
	public void theCardTypeIsDetectedFromTheNumber() {
		String valid = screen.getString(R.string.invalid_cc_name); // the number passed, the name is next
		String invalid = screen.getString(R.string.invalid_cc_number);
		assertEquals(valid, save("Visa", "4111111111111111"));
		// A 13-digit Visa number is accepted as well as a 16-digit one.
		assertEquals(valid, save("Visa", "4222222222222"));
		assertEquals(valid, save("MasterCard", "5555555555554444"));
		// American Express takes 15 digits here, and Diners Club below takes 14.
		assertEquals(valid, save("American Express", "378282246310005"));
		assertEquals(valid, save("Discover Card", "6011111111111117"));
		assertEquals(valid, save("Diners Club", "30569309025904"));
		assertEquals(valid, save("JCB", "3530111333300000"));

		// A valid Visa number fails under MasterCard, so the chosen type must match the number's
		// prefix.
		assertEquals(invalid, save("MasterCard", "4111111111111111"));
		assertEquals(invalid, save("American Express", "6011111111111117"));
		assertEquals(invalid, save("Visa", "4111111111111112")); // check digit
		assertEquals(invalid, save("Visa", "411111111111")); // too short
		// With no real type chosen, the type message comes back, even for a valid number.
		assertEquals(screen.getString(R.string.invalid_cc_type), save("Select Card Type", "4111111111111111"));
	}

	@Test
	public void theCheckDigitHoldsWhereTheLocaleWritesOtherDigits() {
		// Under this locale the default digits differ from ASCII; the number must still pass its
		// check digit and reach the name message.
		Locale.setDefault(new Locale("fa"));
		assertEquals(screen.getString(R.string.invalid_cc_name), save("MasterCard", "5555555555554444"));
	}

	@Test
	public void theNumberAndCodeOutlastTheFormStopping() {
		enter(12, "4111111111111111");
		enter(3, "123");
		// Stopping and restarting must keep the values handed in through onActivityResult.
		controller.pause().stop(); // the number pad or the PIN screen opens over the form
		controller.restart().resume();
		assertEquals("4111111111111111", text(R.id.ccNumber));
		assertEquals("123", text(R.id.securityCode));
	}

	@Test
	public void eachFieldShowsItsOwnMessageInTurn() {
		// With no number handed in, the missing-number message comes before any other.
		assertEquals(screen.getString(R.string.invalid_cc_number_missing), save("Visa", null));
		assertEquals(screen.getString(R.string.invalid_cc_name), save("Visa", "4111111111111111"));
		type(R.id.name, "Ann");
		assertEquals(screen.getString(R.string.invalid_cc_expiration), save("Visa", "4111111111111111"));
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added to give the month as a user types it.
		type(R.id.expMonth, String.valueOf(now.get(Calendar.MONTH) + 1));
		type(R.id.expYear, String.valueOf(now.get(Calendar.YEAR)));
		// This month of this year is accepted, so the next check, the security code, is the one
		// that reports.
		assertEquals(screen.getString(R.string.invalid_cc_seccode), save("Visa", "4111111111111111"));
		enter(3, "123");
		assertEquals(screen.getString(R.string.invalid_cc_description), save("Visa", "4111111111111111"));
		type(R.id.description, "Shopping");
		// "Ann" passes the early name check but fails the later full-name check, which "Ann Lee"
		// passes.
		assertEquals(screen.getString(R.string.invalid_cc_name_not_full), save("Visa", "4111111111111111"));
		type(R.id.name, "Ann Lee");

		// A whole card goes on to the PIN, behind which it is saved.
		assertEquals(null, save("Visa", "4111111111111111"));
		// The PIN screen is the last activity started, and save returned null because no message
		// dialog showed.
		assertEquals(EnterPinActivity.class.getName(), lastStarted().getComponent().getClassName());
	}

	@Test
	public void theExpiryRunsFromThisMonthAndIsPickedWithMonthAndYear() {
		type(R.id.name, "Ann");
		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH) + 1;
		int year = now.get(Calendar.YEAR);
		String expiryRefused = screen.getString(R.string.invalid_cc_expiration);
		// The month before this one; in January that is 12 of the year before.
		assertEquals(expiryRefused, expiry(month == 1 ? 12 : month - 1, month == 1 ? year - 1 : year));
		assertEquals(expiryRefused, expiry(month, year - 1));
		assertFalse(expiryRefused.equals(expiry(month, year)));
		// Any month of next year is accepted, January included.
		assertFalse(expiryRefused.equals(expiry(1, year + 1)));

		// The picker opens on the month and year in the fields; its year cannot go below this one.
		type(R.id.expMonth, "");
		type(R.id.expYear, "");
		// Focusing the empty month field opens the picker, which then shows the current month and
		// year.
		screen.findViewById(R.id.expMonth).requestFocus();
		AppStart.idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		TextView[] labels = labels(picker);
		assertEquals(screen.getResources().getStringArray(R.array.month_names)[month - 1], labels[0].getText().toString());
		assertEquals(String.valueOf(year), labels[1].getText().toString());
		// At the current year the year's down button is disabled, so earlier years cannot be
		// picked.
		assertFalse(picker.findViewById(R.id.yearPicker).findViewById(R.id.downButtonId).isEnabled());
		picker.findViewById(R.id.yearPicker).findViewById(R.id.upButtonId).performClick();
		assertTrue(picker.findViewById(R.id.yearPicker).findViewById(R.id.downButtonId).isEnabled());
		// One step up on each wheel moves the year to next year and the month to the following
		// month.
		picker.findViewById(R.id.monthPicker).findViewById(R.id.upButtonId).performClick();
		picker.findViewById(R.id.confirmButton).performClick();
		AppStart.idle();
		assertFalse(picker.isShowing());
		// month % 12 + 1 wraps December to January; 12 gives 1, and the field holds it as "01".
		assertEquals(String.format("%02d", month % 12 + 1), text(R.id.expMonth));
		assertEquals(String.valueOf(year + 1), text(R.id.expYear));
	}

	@Test
	public void theShippingAddressFollowsTheBillingAddressWhileTicked() {
		type(R.id.firstName, "Ann");
		type(R.id.streetAddress, "1 Main St");
		type(R.id.shippingStreetAddress, "9 Dock Rd");
		CheckBox same = (CheckBox) screen.findViewById(R.id.sameAddressCheck);
		// Ticking copies the billing fields into the shipping fields and disables them; billing
		// edits are copied for as long as the box stays ticked.
		same.performClick();
		assertEquals("Ann", text(R.id.shippingFirstName));
		assertEquals("1 Main St", text(R.id.shippingStreetAddress));
		assertFalse(screen.findViewById(R.id.shippingStreetAddress).isEnabled());
		type(R.id.streetAddress, "2 Main St");
		assertEquals("2 Main St", text(R.id.shippingStreetAddress));

		// Unticking restores the shipping address typed before and stops the copying.
		same.performClick();
		assertEquals("9 Dock Rd", text(R.id.shippingStreetAddress));
		assertTrue(screen.findViewById(R.id.shippingStreetAddress).isEnabled());
		type(R.id.streetAddress, "3 Main St");
		assertEquals("9 Dock Rd", text(R.id.shippingStreetAddress));
	}

	/** Picks the card type, hands the form the number as its number pad does, taps Save and reads the message. */
	private String save(String type, String number) {
		Spinner types = (Spinner) screen.findViewById(R.id.cardType);
		// Selects by label; a label not in the list leaves the previous selection in place.
		for (int i = 0; i < types.getCount(); i++) {
			if (types.getItemAtPosition(i).equals(type)) {
				types.setSelection(i);
			}
		}
		// A null number leaves whatever was handed in before, which for the first check of the
		// field test is none.
		if (number != null) {
			enter(12, number);
		}
		screen.findViewById(R.id.add).performClick();
		AppStart.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No dialog, a dismissed one, or one without a message view all mean that Save raised no
		// message.
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.message) == null) {
			return null;
		}
		String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
		// Dismissed so the next save finds only a dialog it raised itself.
		dialog.dismiss();
		AppStart.idle();
		return message;
	}

	private String expiry(int month, int year) {
		type(R.id.expMonth, String.valueOf(month));
		type(R.id.expYear, String.valueOf(year));
		return save("Visa", "4111111111111111");
	}

	/** The number pad's answer: request code 12 for the card number, 3 for the security code. */
	private void enter(int requestCode, String digits) {
		// The pad returns its digits as a char array under "enteredData".
		Intent data = new Intent().putExtra("enteredData", digits.toCharArray());
		form.onActivityResult(requestCode, Activity.RESULT_OK, data);
	}

	private void type(int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private String text(int field) {
		return ((EditText) screen.findViewById(field)).getText().toString();
	}

	/** The centre labels of the month and year pickers. */
	private static TextView[] labels(Dialog picker) {
		// Child 3 of each picker is read as its centre label.
		return new TextView[] { (TextView) ((android.view.ViewGroup) picker.findViewById(R.id.monthPicker)).getChildAt(3),
				(TextView) ((android.view.ViewGroup) picker.findViewById(R.id.yearPicker)).getChildAt(3) };
	}

	private static Intent lastStarted() {
		Intent last = null;
		Intent next;
		// Drains the started-activity queue and keeps the last one, or null if none started.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			last = next;
		}
		return last;
	}
}
