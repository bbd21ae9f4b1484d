package com.gardalio.mobile.android.interfaces;

import com.gardalio.mobile.android.browser.PageLoadEvent;

/**
 * Interface to handle events which happen during the page loading process.
 * 
 */
public interface PageEventListener {

	/**
	 * Every page load event comes through this one callback, and implementations tell them apart
	 * by the event.
	 */
	public void onPageEvent(PageLoadEvent pEvent);
}
