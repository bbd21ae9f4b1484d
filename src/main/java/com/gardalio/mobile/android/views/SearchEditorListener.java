package com.gardalio.mobile.android.views;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action or enter key in the {@link SearchBar} field: searches for the text.
 */
class SearchEditorListener implements TextView.OnEditorActionListener {

	final SearchBar searchBar;

	SearchEditorListener(SearchBar searchBar) {
		this.searchBar = searchBar;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The enter key comes as a down and an up event; search once, on the down.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			// true also for the up event, so it is consumed and not handled again.
			return true;
		}
		// An IME action button sends a null event, so such an action always searches.
		searchBar.performSearch(v.getText().toString());
		return true;
	}
}
