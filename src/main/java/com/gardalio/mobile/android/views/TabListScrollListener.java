package com.gardalio.mobile.android.views;

import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Scrolls the tab list to its end whenever the number of tabs changed.
 */
class TabListScrollListener implements ScrollLayoutListener {

	final BrowserTabListView tabList;

	TabListScrollListener(BrowserTabListView browserTabListView) {
		tabList = browserTabListView;
	}

	@Override
	public void onLayout(View v) {
		// lastLayoutTabCount holds the tab count seen at the last layout. The view scrolls to the end
		// only when that count has changed, e.g. going from 3 to 4 tabs.
		if (tabList.lastLayoutTabCount != tabList.tabs.size()) {
			((HorizontalScrollView) v).fullScroll(HorizontalScrollView.FOCUS_RIGHT);
		}
		tabList.lastLayoutTabCount = tabList.tabs.size();
	}
}
