package com.gardalio.mobile.android.views;

import android.graphics.drawable.ColorDrawable;

/**
 * The 1-pixel divider line between the tabs of a {@link WSVerticalTabBar}. A plain ColorDrawable
 * has no size, so the layout would draw no divider.
 */
class DividerDrawable extends ColorDrawable {

	DividerDrawable(WSVerticalTabBar tabBar, int color) {
		super(color);
	}

	@Override
	public int getIntrinsicWidth() {
		// One pixel either way, so the same drawable serves as a horizontal or a vertical divider.
		return 1;
	}

	@Override
	public int getIntrinsicHeight() {
		return 1;
	}
}
