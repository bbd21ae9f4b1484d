package com.gardalio.mobile.android.views;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * A tap on a footer tab of the {@link WSVerticalTabBar}. Footer tabs launch their screen without
 * becoming the bar's selected tab, so the selected main tab stays as it is.
 */
class FooterTabClickListener implements View.OnClickListener {

	final WSVerticalTabBar tabBar;

	FooterTabClickListener(WSVerticalTabBar tabBar) {
		this.tabBar = tabBar;
	}

	@Override
	public void onClick(View v) {
		VerticalTab tab = ((WSVerticalTabBar$TabView) v).tab;
		FragmentTransaction transaction = ((FragmentActivity) tabBar.getContext()).getSupportFragmentManager().beginTransaction();
		// false: the selection comes from a tap, not from code.
		tab.host.select(tab, transaction, false);
		// The transaction is committed only when the listener added operations to it. Allowing
		// state loss keeps a tap after the state was saved from throwing.
		if (!transaction.isEmpty()) {
			transaction.commitAllowingStateLoss();
		}
	}
}
