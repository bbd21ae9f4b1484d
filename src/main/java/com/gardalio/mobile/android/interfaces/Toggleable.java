package com.gardalio.mobile.android.interfaces;

/**
 * A toggleable object.
 */
public interface Toggleable {

	/**
	 * Called to determine if the item is toggled on or off.
	 * 
	 * @return <code>true</code> if the item has been toggled on, otherwise false.
	 */
	public boolean isToggled();
}
