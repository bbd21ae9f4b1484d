package com.gardalio.mobile.android.interfaces;

import com.gardalio.mobile.android.items.ItemAction;

/**
 * An interface capable of being notified and the handling an action.
 * 
 */
public interface EventHandler {

	/**
	 * Counts are given separately for this device and for the device named by remoteDevice.
	 */
	void handleEvent(ItemAction action, int localAccounts, int localCards,
			int remoteAccounts, int remoteCards, String remoteDevice);

}
