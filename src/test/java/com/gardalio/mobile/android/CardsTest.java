package com.gardalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.CreditCardIntroActivity;
import com.gardalio.mobile.android.activity.CreditCardNumberEntryActivity;
import com.gardalio.mobile.android.activity.EnterPinActivity;
import com.gardalio.mobile.android.bizdata.AccountManager;
import com.gardalio.mobile.android.bizdata.CategoryType;
import com.gardalio.mobile.android.bizdata.CreditCardManager;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;

/**
 * A user's cards from the app's start, on the phone (its cards tab) and on the tablet (its home):
 * two cards added (an invalid number refused first), one viewed, edited and deleted, behind the
 * master PIN once its timeout has run out; and the demo slides.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	@Test
	public void cardsAreAddedViewedEditedAndDeletedOnThePhone() {
		// The body is the same as the tablet test's. The screen qualifier decides which home is
		// built, and cards() finds its list.
		addViewEditAndDelete(AppStartTest.home());
	}

	@Test
	@Config(qualifiers = "large")
	public void cardsAreAddedViewedEditedAndDeletedOnTheTablet() {
		addViewEditAndDelete(AppStartTest.home());
	}

	@Test
	public void theDemoSlidesOnThePhone() {
		seeTheDemo(cards(AppStartTest.home()));
	}

	@Test
	@Config(qualifiers = "large")
	public void theDemoSlidesOnTheTablet() {
		seeTheDemo(cards(AppStartTest.home()));
	}

	/**
	 * A vault of the database's first version, where a card and an account (stored before the
	 * account had a category) sat in one table under the keys of their key lists, is upgraded
	 * when the app next reads it: both keep their keys, the account takes its category.
	 */
	@Test
	public void theFirstVersionsCardsAndAccountsAreKeptOnUpgrade() {
		Application app = AppStart.install();
		// The file is deleted first, so that no database from an earlier run is upgraded in its
		// place.
		app.deleteDatabase("gardalio.db");
		SQLiteDatabase old = app.openOrCreateDatabase("gardalio.db", 0, null);
		old.execSQL("CREATE TABLE DataTable (key TEXT PRIMARY KEY,value TEXT)");
		// "CreditCardKeys" and "AccountKeys" list the keys of the rows they own. The account row
		// has no category field.
		String[][] rows = { { "CreditCardKeys", "{\"listOfKeys\":[\"CreditCard1\"]}" },
				{ "CreditCard1", "{\"description\":\"Shopping\"}" },
				{ "AccountKeys", "{\"listOfKeys\":[\"Account1\"]}" },
				{ "Account1", "{\"name\":\"First Sample Bank\",\"databaseId\":1001}" } };
		for (String[] row : rows) {
			old.execSQL("INSERT INTO DataTable VALUES (?, ?)", row);
		}
		// Version 1 makes the app upgrade the file the next time it opens it. The database is
		// closed so the app opens it itself.
		old.setVersion(1);
		old.close();

		assertEquals(List.of("CreditCard1"), CreditCardManager.getInstance().getCardKeys());
		assertEquals("Shopping", CreditCardManager.getInstance().getAllCards().get(0).getDescription());
		assertEquals("First Sample Bank", AccountManager.getInstance().getFinancialAccounts().get(0).getName());
		// The upgrade gives the uncategorised account the FINANCIAL category.
		assertEquals(CategoryType.FINANCIAL, AccountManager.getInstance().getAccount("Account1").getCategoryType());
	}

	private static void addViewEditAndDelete(Activity home) {
		View cards = cards(home);
		// The first save asks for the PIN; the vault then stays open for the PIN timeout.
		addCard(home, cards, "Shopping", "Visa", "4111111111111111", null, true);
		// This number differs from the accepted one only in its last digit, and it is refused. No
		// PIN is asked for this save, because the vault is still open from the first one.
		addCard(home, cards, "Travel", "MasterCard", "5555555555554445", "5555555555554444", false);
		// Rows read "description - last four digits", sorted by description. After the rename
		// below, "Holidays" sorts before "Shopping".
		assertEquals("Shopping - 1111|Travel - 4444", listed(cards));
		for (CreditCardSecureData stored : CreditCardManager.getInstance().getAllCards()) {
			// Each stored card must be hidden, even right after it was saved in an open session.
			assertTrue(stored.isAllSecureDataHidden()); // number and security code kept encrypted
		}

		// Viewing the second card, later, asks for the PIN, then shows it whole.
		later();
		ListView list = (ListView) cards.findViewById(R.id.list);
		// Position 1 is the second row, Travel.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity card = unlock(home);
		assertEquals(home.getString(R.string.cc_edit_card), text(card, R.id.pageTitle));
		assertEquals("5555555555554444", text(card, R.id.ccNumber));
		assertEquals("Ann Lee", text(card, R.id.name));
		// Its code shows just its digits, and its pad, opened on them, takes a fourth.
		assertEquals("123", text(card, R.id.securityCode));
		card.findViewById(R.id.securityCode).requestFocus();
		// After idling, focusing the code field has opened its pad. The pad's result is handed
		// back to the card screen.
		AppStart.idle();
		AppStart.back(enter(AppStart.next(), "4"), card);
		assertEquals("1234", text(card, R.id.securityCode));

		// Renamed to the other card's name, it is refused and named again in the rename dialog.
		type(card, R.id.description, "shopping");
		card.findViewById(R.id.add).performClick();
		AppStart.idle();
		// closeDialog returns the message of the dialog it closes.
		assertEquals("shopping is already used by another item. Please choose a different name.", AppStart.closeDialog());
		// The device turns: the screen and its rename dialog are made again.
		card = AppStart.reconfigure(card, "+land");
		// The latest dialog is the rename dialog as rebuilt after the rotation.
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText name = (EditText) ((ViewGroup) ((ViewGroup) rename.findViewById(R.id.customView)).getChildAt(0)).getChildAt(0);
		// OK is disabled while the field is unchanged and enabled once a new name is in it.
		assertFalse(rename.findViewById(R.id.button3).isEnabled());
		name.setText("Holidays");
		assertTrue(rename.findViewById(R.id.button3).isEnabled());
		rename.findViewById(R.id.button3).performClick();
		AppStart.idle();
		// Saving the new name finishes the card screen.
		assertTrue(card.isFinishing());
		AppStart.back(card, home);
		assertEquals("Holidays - 4444|Shopping - 1111", listed(cards));

		// Deleting it, later, from its long-press menu, asks for the PIN too.
		later();
		// Row 0 is now Holidays.
		list.getChildAt(0).performLongClick();
		AppStart.idle();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(home.getString(R.string.cc_delete_card), menu.getAdapter().getItem(0).toString());
		// The first item of the long-press menu is the delete action, checked just above.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		AppStart.idle();
		assertEquals("Delete the card Holidays from this device?", AppStart.closeDialog());
		// The card leaves the list only after the PIN is entered.
		unlock(home);
		assertEquals("Shopping - 1111", listed(cards));
		assertEquals(1, CreditCardManager.getInstance().getAllCards().size());
	}

	/**
	 * Adds a card from the list's Add button: the form, the number pad (a refused number first,
	 * when given, and then the right one), the expiry picker, the security code pad, the contact
	 * and billing fields; Save, then the PIN.
	 */
	static void addCard(Activity home, View cards, String description, String cardType, String number,
			String rightNumber, boolean behindThePin) {
		cards.findViewById(R.id.addCard).performClick();
		Activity form = AppStart.next();
		type(form, R.id.description, description);
		Spinner types = (Spinner) form.findViewById(R.id.cardType);
		// This selects the entry equal to cardType. With no match, the spinner keeps its default;
		// with several, the last wins.
		for (int i = 0; i < types.getCount(); i++) {
			if (types.getItemAtPosition(i).equals(cardType)) {
				types.setSelection(i);
			}
		}
		type(form, R.id.name, "Ann Lee");
		type(form, R.id.emailAddr, "ann@example.com");
		type(form, R.id.firstName, "Ann");
		type(form, R.id.lastName, "Lee");
		type(form, R.id.streetAddress, "1 Main St");
		type(form, R.id.city, "Springfield");
		type(form, R.id.state, "IL");
		type(form, R.id.zip, "62701");

		// Focusing the number field opens the number pad.
		form.findViewById(R.id.ccNumber).requestFocus();
		AppStart.idle();
		Activity pad = enter(AppStart.next(), number);
		// Coming back from the number pad opens the expiry picker.
		AppStart.back(pad, form);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// One step up on the year, so the expiry is moved from the picker's starting year.
		picker.findViewById(R.id.yearPicker).findViewById(R.id.upButtonId).performClick();
		picker.findViewById(R.id.confirmButton).performClick();
		AppStart.idle();
		// The expiry set, the security code pad comes next.
		pad = enter(AppStart.next(), "123");
		AppStart.back(pad, form);

		// A null rightNumber means the number is expected to be accepted at once.
		if (rightNumber != null) {
			form.findViewById(R.id.add).performClick();
			assertEquals(home.getString(R.string.invalid_cc_number), AppStart.closeDialog());
			// Its OK opens the number pad again, on the number entered.
			pad = AppStart.next();
			// The pad opens holding the refused number, so it is cleared before the right one is
			// typed.
			pad.findViewById(R.id.button_clear).performClick();
			AppStart.back(enter(pad, rightNumber), form);
		}
		form.findViewById(R.id.add).performClick();
		AppStart.idle();
		if (behindThePin) {
			// Only the PIN screen is started here. unlock then returns the form, since nothing
			// else opens.
			assertEquals(form, unlock(form));
		}
		assertTrue(form.isFinishing());
		AppStart.back(form, home);
	}

	/** Types the digits on the number pad and saves them. */
	private static Activity enter(Activity pad, String digits) {
		assertEquals(CreditCardNumberEntryActivity.class, pad.getClass());
		AppStartTest.type(pad, digits);
		// Settled before Save, so that all digit taps have taken effect.
		AppStart.settle();
		pad.findViewById(R.id.save).performClick();
		return pad;
	}

	/** The user comes back after the PIN timeout that PIN creation set (15 minutes). */
	static void later() {
		// Sixteen minutes of looper time pass the 15-minute timeout, so the next access to the
		// vault asks for the PIN again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
	}

	/** Enters the master PIN on the PIN screen that the screen has opened; back to it after. */
	static Activity unlock(Activity screen) {
		Activity pin = AppStart.next();
		assertEquals(EnterPinActivity.class, pin.getClass());
		AppStartTest.type(pin, "1357");
		pin.findViewById(R.id.create_pin_button).performClick();
		AppStart.settle();
		AppStart.back(pin, screen);
		Activity next = AppStart.next();
		// next is null when the PIN screen led to no new screen. The caller then gets its own
		// screen back.
		return next != null ? next : screen;
	}

	/** "More" on the card list, its "See demo" link, then the three slides and their arrows. */
	private static void seeTheDemo(View cards) {
		// Child 1 of the expanding text holds the "More" link.
		openLink((TextView) ((ViewGroup) cards.findViewById(R.id.expandingText)).getChildAt(1));
		openLink((TextView) cards.findViewById(R.id.demoText));
		Activity demo = AppStart.next();
		assertEquals(CreditCardIntroActivity.class, demo.getClass());
		ViewPager slides = (ViewPager) demo.findViewById(R.id.viewpager);
		assertEquals(3, slides.getAdapter().getCount());
		// On the first slide the left arrow is gone. Two taps on the right arrow reach index 2,
		// the last slide, where the right arrow is gone instead.
		assertEquals(View.GONE, demo.findViewById(R.id.left_arrow).getVisibility());
		demo.findViewById(R.id.right_arrow).performClick();
		demo.findViewById(R.id.right_arrow).performClick();
		AppStart.idle();
		assertEquals(2, slides.getCurrentItem());
		assertEquals(View.GONE, demo.findViewById(R.id.right_arrow).getVisibility());
		assertEquals(View.VISIBLE, demo.findViewById(R.id.left_arrow).getVisibility());
		demo.findViewById(R.id.close).performClick();
		assertTrue(demo.isFinishing());
	}

	/** The card list: the phone's cards tab, or its place on the tablet's home. */
	static View cards(Activity home) {
		// Only the phone's home is this class. The tablet's HomeActivity lives in the tablet
		// package.
		if (home instanceof com.gardalio.mobile.android.activity.HomeActivity) {
			ActionBar bar = ((SherlockFragmentActivity) home).getSupportActionBar();
			bar.selectTab(bar.getTabAt(3));
			AppStart.idle();
			return home.findViewById(R.id.fragment_container);
		}
		return home.findViewById(R.id.fragment_cclist);
	}

	/** The rows of the card list. */
	private static String listed(View cards) {
		ListView list = (ListView) cards.findViewById(R.id.list);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			rows.append(i > 0 ? "|" : "").append(row.getText());
		}
		return rows.toString();
	}

	/** A tap on the text's link. */
	private static void openLink(TextView text) {
		Spanned spanned = (Spanned) text.getText();
		// Only the first clickable span is tapped. A text without one throws
		// ArrayIndexOutOfBoundsException.
		spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
		AppStart.idle();
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static String text(Activity screen, int field) {
		return ((TextView) screen.findViewById(field)).getText().toString();
	}
}
