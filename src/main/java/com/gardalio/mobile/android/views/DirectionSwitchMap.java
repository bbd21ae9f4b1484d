/*
 * Maps ScrollDirection ordinals to case numbers, DOWN to 1 and UP to 2; a swallowed
 * NoSuchFieldError leaves that slot at 0.
 */
package com.gardalio.mobile.android.views;

/**
 * Switch map for directions
 */
class DirectionSwitchMap {
	static final int[] directionCases;
	static {
		directionCases =
				new int[ScrollDirection.values().length];
		try {
			directionCases[ScrollDirection.DOWN.ordinal()] = 1;
		} catch(NoSuchFieldError e) {
			
		}
		try {
			directionCases[ScrollDirection.UP.ordinal()] = 2;
		} catch(NoSuchFieldError e) {
			
		}
	}
}
