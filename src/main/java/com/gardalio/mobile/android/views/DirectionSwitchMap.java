package com.gardalio.mobile.android.views;

/**
 * Switch map for directions
 */
class DirectionSwitchMap {
	/**
	 * Maps ScrollDirection ordinals to case numbers; DOWN is 1 and UP is 2.
	 */
	static final int[] $SwitchMap$com$gardalio$mobile$android$views$ScrollDirection;
	static {
		$SwitchMap$com$gardalio$mobile$android$views$ScrollDirection =
				new int[ScrollDirection.values().length];
		try {
			$SwitchMap$com$gardalio$mobile$android$views$ScrollDirection[ScrollDirection.DOWN.ordinal()] = 1;
		} catch(NoSuchFieldError e) {
			
		}
		try {
			$SwitchMap$com$gardalio$mobile$android$views$ScrollDirection[ScrollDirection.UP.ordinal()] = 2;
		} catch(NoSuchFieldError e) {
			
		}
	}
}
