package com.gardalio.mobile.android.items;

/**
 * Outcome of a sync, passed to EventHandler.handleEvent.
 */
public enum ItemAction
{
	SUCCESS,
	FAILURE,
	CANCELLED
}
