package com.gardalio.mobile.android.views;

import android.view.View;

/**
 * A tap on the overflow tab of the {@link WSVerticalTabBar}: opens or closes the footer tabs.
 */
class OverflowClickListener implements View.OnClickListener {

	final WSVerticalTabBar tabBar;

	OverflowClickListener(WSVerticalTabBar tabBar) {
		this.tabBar = tabBar;
	}

	@Override
	public void onClick(View v) {
		// Toggles, so a second tap closes what the first one opened.
		tabBar.toggleFooterAnimated();
	}
}
