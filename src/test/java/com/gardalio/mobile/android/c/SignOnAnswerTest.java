package com.gardalio.mobile.android.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.AppStartTest;
import com.gardalio.mobile.android.SavedAccountsTest;
import com.gardalio.mobile.android.activity.BrowserActivity;
import com.gardalio.mobile.android.activity.SecureBrowserActivity;
import com.gardalio.mobile.android.bizdata.AccountManager;
import com.gardalio.mobile.android.bizdata.AccountSecureData;
import com.gardalio.mobile.android.bizdata.CategoryType;
import com.gardalio.mobile.android.bizdata.LoginElementData;
import com.gardalio.mobile.android.fastpay.AccountListFragment;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.service.SignOnSite;
import com.gardalio.mobile.android.util.GsonProvider;

/**
 * The sign-on lookup's answer: a site the service does not know, or one whose allowed addresses
 * leave this machine out (1003 at the stand-in), is reported and not loaded when an account is
 * added; a saved account whose site the service no longer knows opens at its stored address, as
 * an account of the other kind, and its sign-in is updated there; a site with a page more than the
 * saved account still replays its first page.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOnAnswerTest {

	@Test
	public void aSiteWithoutAnAnswerOrWithARefusedAddressIsNotOpened() {
		Activity browser = SavedAccountsTest.addAccount(AppStartTest.home(), R.id.btn_add_financial_account);
		// Read before the two lookups, so the last check shows that neither refused site sent
		// anything.
		String before = SavedAccountsTest.sent(browser);

		// 1999 is a site the service does not know: the generic failure message is shown.
		SavedAccountsTest.follow(browser, "https://localhost:8443/signonportal.example?redirect=1999");
		assertEquals(browser.getString(R.string.error_TN_site_fail), AppStart.closeDialog());
		SavedAccountsTest.follow(browser, "https://localhost:8443/signonportal.example?redirect=1003");
		// The message names this machine's address, which the site's allowed addresses leave out.
		assertEquals("The address 127.0.0.1 is not allowed for this site.", AppStart.closeDialog());
		assertEquals(before, SavedAccountsTest.sent(browser));
	}

	/**
	 * A field that the answer gives relative to the submit button is placed under the submit's
	 * form when its first step is on the submit's path, and keeps its locator when it is not.
	 */
	@Test
	public void relativeFieldLocatorsAreExpandedOrKept() {
		// The submit's path is "/html/body/form/input[3]". The text field's first step "../form"
		// is on that path, so it becomes "/html/body/form/input[1]". The password's "../div" is
		// not on it, so it is kept as given.
		SignOnSite site = GsonProvider.getGson().fromJson("{\"SignOnUri\":\"" + SavedAccountsTest.FIRST_BANK + "\",\"OptionPages\":[{\"Infos\":["
				+ "{\"InputType\":\"TextFormInfo:#CommonServices.REST.ResponseObjects.SignOnElements\",\"XPath\":\"../form/input[1]\"},"
				+ "{\"InputType\":\"PasswordFormInfo:#CommonServices.REST.ResponseObjects.SignOnElements\",\"XPath\":\"../div/input[1]\"}],"
				+ "\"SubmitFormInfo\":{\"ElementXPath\":\"/html/body/form/input[3]\"}}]}", SignOnSite.class);
		// Only the first login page is read; both fields sit on it.
		List<LoginElementData> fields = new AccountSecureData(site).getLoginPages().get(0).getLoginElements();
		assertEquals("/html/body/form/input[1]", fields.get(0).getXPath());
		assertEquals("../div/input[1]", fields.get(1).getXPath());
	}

	@Test
	public void aSavedSiteThatTheServiceNoLongerKnowsOpensAtItsStoredAddress() {
		Activity home = homeWithBankAs(1999);
		SavedAccountsTest.tap(home, "First Sample Bank");
		Activity browser = SavedAccountsTest.opened(home);
		assertEquals(BrowserActivity.class, browser.getClass());
		// With no answer for its site, the account is kept as an OTHER account, which opens in the
		// plain BrowserActivity.
		assertEquals(CategoryType.OTHER, AccountManager.getInstance().getAllAccounts().get(0).getCategoryType());
		assertEquals(SavedAccountsTest.FIRST_BANK, SavedAccountsTest.loaded(browser));
		// The replay still carries the stored password, so the sign-in outlives the loss of its
		// site.
		assertTrue(SavedAccountsTest.replay(browser).contains("\"xPathValue\":\"s3cret\""));
	}

	@Test
	public void theSignInOfASavedSiteThatTheServiceNoLongerKnowsIsUpdatedAtItsStoredAddress() {
		Activity home = homeWithBankAs(1999);
		SavedAccountsTest.menu(home, "First Sample Bank", R.string.menu_update_account_login);
		Activity browser = SavedAccountsTest.opened(home);
		// Updating the sign-in opens the secure browser even though the site is unknown.
		assertEquals(SecureBrowserActivity.class, browser.getClass());
		assertEquals(SavedAccountsTest.FIRST_BANK, SavedAccountsTest.loaded(browser));
	}

	@Test
	public void aSiteWithMorePagesThanTheSavedAccountStillReplaysItsFirstPage() {
		// 1004 points the account at a site that has one page more than the account saved.
		Activity home = homeWithBankAs(1004);
		SavedAccountsTest.tap(home, "First Sample Bank");
		Activity browser = SavedAccountsTest.opened(home);
		assertEquals(SavedAccountsTest.FIRST_BANK, SavedAccountsTest.loaded(browser));
		assertTrue(SavedAccountsTest.replay(browser).contains("\"xPathValue\":\"s3cret\""));
	}

	/** A recorded First Sample Bank account, then given the database id (one the service no longer knows, or another site). */
	private static Activity homeWithBankAs(int databaseId) {
		Activity home = AppStartTest.home();
		SavedAccountsTest.record(home, R.id.btn_add_financial_account, SavedAccountsTest.FIRST_BANK_LINK,
				SavedAccountsTest.FIRST_BANK, "ann", "s3cret");
		AccountSecureData bank = AccountManager.getInstance().getAllAccounts().get(0);
		// The changed id is what sends the next open to a different site answer.
		bank.setDatabaseId(databaseId);
		AccountManager.getInstance().updateAccount(bank, PinManager.getInstance().getSessionKey());
		// The id is saved and the list flagged before home is left and resumed, so the tap that
		// follows acts on the changed account.
		AccountListFragment.accountsChanged = true;
		AppStart.leaveAndReturn(home);
		return home;
	}
}
