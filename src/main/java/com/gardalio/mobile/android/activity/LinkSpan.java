package com.gardalio.mobile.android.activity;

import android.text.style.URLSpan;

/**
 * The span of help text on the activation screen that opens its URL in the browser.
 */
class LinkSpan extends URLSpan {

	LinkSpan(ActivationActivity activity, String url) {
		super(url);
	}
}
