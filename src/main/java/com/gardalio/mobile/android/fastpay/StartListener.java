/*
 * Callback interface with a single no-argument onStart method.
 */
package com.gardalio.mobile.android.fastpay;

public interface StartListener {
	public abstract void onStart();
}
