package com.gardalio.mobile.android.views;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

/**
 * Callbacks of a {@link VerticalTab} in the {@link WSVerticalTabBar}. The boolean last argument
 * tells whether the selection came from code rather than from a tap.
 */
public interface TabListener {

	/**
	 * ft is not committed yet; callers commit it only if listeners added to it, so an
	 * implementation that adds nothing causes no commit.
	 */
	public void onTabSelected(VerticalTab tab, FragmentTransaction ft, boolean fromRestore);

	/**
	 * Selected with a url to open in the tab.
	 */
	public void onTabSelected(VerticalTab tab, FragmentTransaction ft, String url, boolean fromRestore);

	/**
	 * Selected with a secure flag and a bundle for the tab's content.
	 */
	public void onTabSelected(VerticalTab tab, FragmentTransaction ft, boolean secure, Bundle args, boolean fromRestore);

	public void onTabUnselected(VerticalTab tab, FragmentTransaction ft, boolean fromRestore);

	public void onTabReselected(VerticalTab tab, FragmentTransaction ft, boolean fromRestore);
}
