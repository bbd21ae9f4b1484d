package com.gardalio.mobile.android.interfaces;

/**
 * Simple interface to handle keyboard events.
 * 
 */
public interface KeyListener {

	/**
	 * Gets one character per key press. Clearing and finishing arrive as separate calls.
	 */
	void onCharTyped(char pChar);

	void onClear();

	void onDone();
}
