/*
 * Declares callbacks for ordinary page errors and SSL errors, each receiving a PageErrorEvent.
 */
package com.gardalio.mobile.android.interfaces;

import com.gardalio.mobile.android.browser.PageErrorEvent;

public interface ErrorListener {

	void onErrorReceived(PageErrorEvent pEvent);

	void onSSLErrorReceived(PageErrorEvent pEvent);
}
