/*
 * Lists two page kinds: a browser page and a credit card details page.
 */
package com.gardalio.mobile.android.interfaces;

public enum PageType {
	BROWSER, CREDIT_CARD_DETAILS;
}
