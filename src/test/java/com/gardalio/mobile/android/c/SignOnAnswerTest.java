package com.gardalio.mobile.android.c;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.SavedAccountsTest;

/**
 * A sign-on site opens only when the sign-on lookup answers with it and the address its host
 * resolves to is one the site allows: a site the service does not know, or one whose allowed
 * addresses leave this machine out (1003 at the stand-in), is reported and not loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOnAnswerTest {

	@Test
	public void aSiteWithoutAnAnswerOrWithARefusedAddressIsNotOpened() {
		Activity browser = SavedAccountsTest.addAccount(SavedAccountsTest.home(), R.id.btn_add_financial_account);
		String before = SavedAccountsTest.sent(browser);

		SavedAccountsTest.follow(browser, "https://localhost:8443/signonportal.example?redirect=1999");
		assertEquals(browser.getString(R.string.error_TN_site_fail), AppStart.closeDialog());
		SavedAccountsTest.follow(browser, "https://localhost:8443/signonportal.example?redirect=1003");
		assertEquals("The address 127.0.0.1 is not allowed for this site.", AppStart.closeDialog());
		assertEquals(before, SavedAccountsTest.sent(browser));
	}
}
