package com.gardalio.mobile.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.AppStartTest;
import com.gardalio.mobile.android.bizdata.AccountSecureData;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.sync.OtherDevice;

/**
 * The sync's import saves only what the vault lacks: an account with the same site and sign-in, or
 * a card with the same number, is already there; an account that only shares the name is kept
 * under a numbered name.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientSyncTaskTest {

	@Test
	public void theImportSkipsWhatTheVaultHolds() throws Exception {
		Activity home = AppStartTest.home();
		PinManager.getInstance().promptPinForActivity(home, 1);
		OtherDevice.enterPin(home, "1357");
		// The vault already holds this account and this card number, under the name Visa.
		OtherDevice.saveAccount(1001, "First Bank", "https://bank.example.com/signin", "ann", "bank-pass");
		OtherDevice.saveCard("Visa", "4111111111111111");

		final ArrayList<AccountSecureData> accounts = new ArrayList<AccountSecureData>();
		final ArrayList<CreditCardSecureData> cards = new ArrayList<CreditCardSecureData>();
		// The overrides collect the parsed entries into lists, which saveNewAccounts and
		// saveNewCards then get.
		ClientSyncTask task = new ClientSyncTask(home, null, "Other tablet", "127.0.0.1", 52822, "2468".toCharArray()) {
			@Override
			public void onAccountParsed(AccountSecureData account) {
				accounts.add(account);
			}

			@Override
			public void onCardParsed(CreditCardSecureData card) {
				cards.add(card);
			}
		};
		// What the other device sends, through its backup XML
		task.importBackup(task.exportBackup(
				Arrays.asList(OtherDevice.account(1001, "First Bank", "https://bank.example.com/signin", "ann", "bank-pass"),
						OtherDevice.account(1001, "First Bank", "https://bank.example.com/signin", "ann", "new-pass")),
				Arrays.asList(OtherDevice.card("My Visa", "4111111111111111"), OtherDevice.card("Travel", "5500000000000004"))));

		// Of the two incoming First Bank accounts, which differ only in password, one is skipped
		// and one is saved as First Bank 1.
		assertEquals(1, task.saveNewAccounts(accounts));
		// the comparison leaves the account it skipped as it came, readable
		assertArrayEquals("ann".toCharArray(), accounts.get(0).getUsername().getSecureData());
		// The card with the vault's number is skipped even though it is named My Visa; only Travel
		// is new.
		assertEquals(1, task.saveNewCards(cards));
		assertEquals("accounts [First Bank, First Bank 1] cards [Travel, Visa]", OtherDevice.vault());
	}

	@Test
	public void anExpiryMonthWithSpacesIsReadAsItsNumber() throws Exception {
		final ArrayList<CreditCardSecureData> cards = new ArrayList<CreditCardSecureData>();
		ClientSyncTask task = new ClientSyncTask(null, null, "Other tablet", "127.0.0.1", 52822, "2468".toCharArray()) {
			@Override
			public void onCardParsed(CreditCardSecureData card) {
				cards.add(card);
			}
		};
		// The export writes the month as 03; the test replaces it with one that has spaces and no
		// leading zero.
		task.importBackup(task.exportBackup(new ArrayList<AccountSecureData>(), Arrays.asList(OtherDevice.card("Travel", "5500000000000004")))
				.replace("<ExpiryMonth>03<", "<ExpiryMonth> 3 <"));
		// The month must come back trimmed and padded to two digits.
		assertEquals("03", cards.get(0).getExpirationMonth());
	}
}
