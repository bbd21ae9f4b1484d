package com.gardalio.mobile.android.views;

/**
 * Vertical Scroll Direction
 */
public enum ScrollDirection {
	/**
	 * Ordinal order matters to DirectionSwitchMap, which indexes by ordinal.
	 */
	DOWN,

	UP
}
