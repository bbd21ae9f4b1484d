package com.gardalio.mobile.android.views;

import android.view.View;

/**
 * The search button of the {@link SearchBar}: searches for the text in the field.
 */
class SearchClickListener implements View.OnClickListener {

	final SearchBar searchBar;

	SearchClickListener(SearchBar searchBar) {
		this.searchBar = searchBar;
	}

	@Override
	public void onClick(View v) {
		// The field's current text is passed even when empty.
		searchBar.performSearch(searchBar.searchField.getText().toString());
	}
}
