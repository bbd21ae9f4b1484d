package com.gardalio.mobile.android.interfaces;

/**
 * Interface indicating the class supports the refresh method.
 * 
 */
public interface Refreshable {

	/**
	 * Takes no arguments, so implementations refresh from state they already hold.
	 */
	void refresh();
}
