package com.gardalio.mobile.android.interfaces;

import com.gardalio.mobile.android.browser.UrlLoadingEvent;

/**
 * A formula used to perform filtering on a loading event.
 * 
 */
public interface Filter {

	/**
	 * Each call gets one URL loading event and says whether it passes the filter.
	 */
	public boolean accept(UrlLoadingEvent pEvent);
}
