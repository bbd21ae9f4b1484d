/*
 * Holds one row's name and favicon views, plus a reference to the adapter that created it.
 */
package com.gardalio.mobile.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class AccountViewHolder {

	public TextView nameView;
	public ImageView faviconView;
	final AccountListAdapter outerAdapter;

	AccountViewHolder(AccountListAdapter adapter) {
		outerAdapter = adapter;
	}
}
