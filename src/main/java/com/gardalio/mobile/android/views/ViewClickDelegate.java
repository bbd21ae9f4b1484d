package com.gardalio.mobile.android.views;

import android.view.View;

/**
 * Forwards clicks to the wrapped listener with the tab view as the clicked view.
 */
class ViewClickDelegate implements View.OnClickListener {
  /**
   * Reported to the wrapped listener as the clicked view, whatever view was actually clicked.
   */
  final BrowserTabView tabView;
  final View.OnClickListener clickListener;

	ViewClickDelegate(BrowserTabView tabView, View.OnClickListener clickListener) {
      this.tabView = tabView;
      this.clickListener = clickListener;
  }
	
	@Override
	public void onClick(View v) {
		clickListener.onClick(tabView);
	}
}
