package com.gardalio.mobile.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The span of help text on the activation screen that opens its URL in the browser.
 */
class LinkSpan extends ClickableSpan {
	final ActivationActivity activity;
	final String url;

	LinkSpan(ActivationActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
