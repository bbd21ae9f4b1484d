package com.gardalio.mobile.android.views;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

/**
 * One tab of the {@link WSVerticalTabBar}: icon, title and the listener told when it is selected.
 * The tab is its own host: the bar calls host.select(..) and the like, which go to the listener.
 */
public class VerticalTab {

	/**
	 * Position in the tab holder or the footer holder; set by the bar when the tab is added.
	 */
	int index;

	final CharSequence title;

	final int iconRes;

	/**
	 * Always this tab; callers select through tab.host, which forwards to this tab's listener.
	 */
	final VerticalTab host;

	private final WSVerticalTabBar bar;

	private final TabListener listener;

	public VerticalTab(WSVerticalTabBar bar, int iconRes, CharSequence title, TabListener listener) {
		this.bar = bar;
		this.iconRes = iconRes;
		this.title = title;
		this.listener = listener;
		this.host = this;
	}

	public CharSequence getDescription() {
		return title;
	}

	/**
	 * Selects this tab in its bar, which deselects the current one.
	 */
	public void setSelected(boolean programaticSelection) {
		// Goes through the bar rather than the listener directly, so the bar also deselects the
		// current tab.
		bar.switchToTab(this, programaticSelection);
	}

	/**
	 * The tab argument is passed on unchanged. When the call comes through tab.host, it is this
	 * same tab.
	 */
	void select(VerticalTab tab, FragmentTransaction ft, boolean programaticSelection) {
		listener.onTabSelected(tab, ft, programaticSelection);
	}

	void selectWithUrl(VerticalTab tab, FragmentTransaction ft, String url, boolean programaticSelection) {
		listener.onTabSelected(tab, ft, url, programaticSelection);
	}

	void selectWithBundle(VerticalTab tab, FragmentTransaction ft, boolean secure, Bundle bundle, boolean programaticSelection) {
		listener.onTabSelected(tab, ft, secure, bundle, programaticSelection);
	}

	void deselect(VerticalTab tab, FragmentTransaction ft, boolean programaticSelection) {
		listener.onTabUnselected(tab, ft, programaticSelection);
	}

	void reselect(VerticalTab tab, FragmentTransaction ft, boolean programaticSelection) {
		listener.onTabReselected(tab, ft, programaticSelection);
	}
}
