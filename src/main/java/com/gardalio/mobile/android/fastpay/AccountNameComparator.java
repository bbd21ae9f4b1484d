/*
 * Orders account objects alphabetically by name, ignoring case, by casting both arguments to
 * AccountSecureData and comparing their getName values.
 */
package com.gardalio.mobile.android.fastpay;

import com.gardalio.mobile.android.bizdata.AccountSecureData;

import java.util.Comparator;

class AccountNameComparator implements Comparator<Object> {
	final AccountListFragment owner;
	
	AccountNameComparator(AccountListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public int compare(Object account1, Object account2) {
		// An argument of any other type makes the cast throw ClassCastException.
		return compareNames((AccountSecureData)account1, (AccountSecureData)account2);
	}
	
	public int compareNames(AccountSecureData account1, AccountSecureData account2) {
		return account1.getName().compareToIgnoreCase(account2.getName());
	}
}
