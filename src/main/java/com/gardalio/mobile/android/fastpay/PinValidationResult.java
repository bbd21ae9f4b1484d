/*
 * Outcomes of PinCreateFragment's PIN strength checks, each carrying the string resource id of the
 * message validateNewPin shows when the result is not PIN_ACCEPTED.
 */
package com.gardalio.mobile.android.fastpay;

import com.aol.mobile.onepoint.R;

public enum PinValidationResult {	
	PIN_REPEATED(R.string.pin_repeated),
	PIN_SEQUENTIAL(R.string.pin_sequential),
	PIN_SHORT(R.string.pin_short),
	PIN_ACCEPTED(R.string.pin_accepted);
	
	private PinValidationResult(int message) {
		this.messageResId = message;
	}
	
	private int messageResId;
	public int getMessageResId() { return this.messageResId; }
}
