package com.gardalio.mobile.android.fastpay;

import static org.junit.Assert.assertEquals;

import java.util.List;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.AppStartTest;
import com.gardalio.mobile.android.SavedAccountsTest;

/**
 * Account names are unique: a sign-in saved under a name in use gets the first number free after
 * that name. (The rename dialog's refusal of a name in use, or of none, is in SavedAccountsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class AccountNameTest {

	@Test
	public void aNameInUseGetsTheFirstFreeNumber() {
		Activity home = AppStartTest.home();
		// Three saves under one name show the numbering: the second gets " 1", the third gets "
		// 2".
		for (int i = 0; i < 3; i++) {
			recordFirstBank(home);
		}
		assertEquals(List.of("First Sample Bank", "First Sample Bank 1", "First Sample Bank 2"),
				SavedAccountsTest.accounts(home));

		SavedAccountsTest.menu(home, "First Sample Bank 1", R.string.menu_delete);
		AppStart.closeDialog();
		// Deleting may ask for the PIN; it is entered only if that screen opens.
		SavedAccountsTest.pinIfAsked(home);
		// With " 1" deleted, the next save takes " 1" again rather than " 3". It gets the first
		// free number, not one past the highest.
		recordFirstBank(home);
		assertEquals(List.of("First Sample Bank", "First Sample Bank 1", "First Sample Bank 2"),
				SavedAccountsTest.accounts(home));
	}

	private static void recordFirstBank(Activity home) {
		SavedAccountsTest.record(home, R.id.btn_add_financial_account, SavedAccountsTest.FIRST_BANK_LINK,
				SavedAccountsTest.FIRST_BANK, "ann", "s3cret");
	}
}
