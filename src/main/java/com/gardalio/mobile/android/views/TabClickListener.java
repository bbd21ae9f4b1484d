package com.gardalio.mobile.android.views;

import android.os.Bundle;
import android.view.View;

import com.aol.mobile.onepoint.R;

/**
 * A tap on a main tab of the {@link WSVerticalTabBar}, or a performClick from selectTab...: marks
 * the tab view selected and switches to its tab, with the url or bundle that the view's tags carry.
 * The tags are cleared so the next tap is a plain one.
 */
class TabClickListener implements View.OnClickListener {

	final WSVerticalTabBar tabBar;

	TabClickListener(WSVerticalTabBar tabBar) {
		this.tabBar = tabBar;
	}

	@Override
	public void onClick(View v) {
		VerticalTab tab = ((WSVerticalTabBar$TabView) v).tab;
		// A missing tag counts as a tap, not as programmatic selection.
		boolean programaticSelection = Boolean.TRUE.equals(v.getTag(R.id.programaticSelection));
		String url = (String) v.getTag(R.id.urlKey);
		Boolean secure = (Boolean) v.getTag(R.id.isSecureKey);
		Bundle bundle = (Bundle) v.getTag(R.id.tabBundleKey);
		// The tags are cleared before switching, so a click made during the switch reads none of
		// them.
		v.setTag(R.id.programaticSelection, null);
		v.setTag(R.id.urlKey, null);
		v.setTag(R.id.isSecureKey, null);
		v.setTag(R.id.tabBundleKey, null);

		// Exactly one child, the tapped one, ends up selected.
		for (int i = 0; i < tabBar.tabHolder.getChildCount(); i++) {
			View child = tabBar.tabHolder.getChildAt(i);
			child.setSelected(child == v);
		}

		// A url takes precedence over the secure flag and bundle when both are set.
		if (url != null) {
			tabBar.switchToTabWithUrl(tab, url, programaticSelection);
		} else if (secure != null || bundle != null) {
			// A missing secure flag counts as false.
			tabBar.switchToTabWithBundle(tab, Boolean.TRUE.equals(secure), bundle, programaticSelection);
		} else {
			tabBar.switchToTab(tab, programaticSelection);
		}
	}
}
