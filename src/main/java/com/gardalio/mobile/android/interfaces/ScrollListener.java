package com.gardalio.mobile.android.interfaces;

/**
 * Receives the month and year picked in the expiry date picker.
 * 
 */
public interface ScrollListener {

	/**
	 * Both parts of the picked expiry date arrive in a single call.
	 */
	public void onDateSet(int month, int year);

}
