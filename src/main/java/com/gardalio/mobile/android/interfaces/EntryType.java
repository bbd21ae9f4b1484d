package com.gardalio.mobile.android.interfaces;

/**
 * Kind of a browser tab entry.
 */
public enum EntryType {
	BROWSER, CREDIT_CARD_DETAILS;
}
