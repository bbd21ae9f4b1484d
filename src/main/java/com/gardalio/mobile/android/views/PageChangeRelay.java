/*
 * Each callback walks the pager's pageListeners in iteration order and forwards the same arguments
 * to every wrapped listener; with no listeners, a callback does nothing.
 */
package com.gardalio.mobile.android.views;

import android.support.v4.view.ViewPager;

/**
 * The one listener set on the {@link WSViewPager}; passes each callback on to all the pager's
 * listeners.
 */
class PageChangeRelay implements ViewPager.OnPageChangeListener {

	final WSViewPager pager;

	PageChangeRelay(WSViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Reads the pager's current collection on each call, so listeners added or removed later
		// are reached without registering this relay again.
		for (PageListenerWrapper<ViewPager.OnPageChangeListener> plw : pager.pageListeners) {
			plw.getListener().onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		for (PageListenerWrapper<ViewPager.OnPageChangeListener> plw : pager.pageListeners) {
			plw.getListener().onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		for (PageListenerWrapper<ViewPager.OnPageChangeListener> plw : pager.pageListeners) {
			plw.getListener().onPageScrollStateChanged(state);
		}
	}
}
