/*
 * Maps EntryType ordinals to case numbers: BROWSER to 1, CREDIT_CARD_DETAILS to 2, and every other
 * constant to 0.
 */
package com.gardalio.mobile.android.views;

import com.gardalio.mobile.android.interfaces.EntryType;

/**
 * Ordinal lookup table used when switching over {@link EntryType}.
 */
class BrowserTypeSwitchMap {
	static final int[] entryTypeCases;
	static {
		entryTypeCases =
				new int[EntryType.values().length];
		// If the constant is absent at run time, NoSuchFieldError is swallowed and its slot stays
		// 0.
		try {
			entryTypeCases[EntryType.BROWSER.ordinal()] = 1;
		} catch (NoSuchFieldError ex) { }
		try {
			entryTypeCases[EntryType.CREDIT_CARD_DETAILS.ordinal()] = 2;
		} catch (NoSuchFieldError ex) { }
	}
}
