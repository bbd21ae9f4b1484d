/*
 * Search field with a search button that either opens the text as an address or runs a web search
 * for it. Editor actions go to a SearchEditorListener and button clicks to a SearchClickListener,
 * and each is given this bar. performSearch hides the keyboard, records a search, and then sends
 * text that DeviceUtils.isWebUrl accepts to openUrl and any other non-empty text to searchFor.
 * openUrl casts the context to HomeActivity, so the bar must be created inside that activity.
 */
package com.gardalio.mobile.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.tablet.activity.HomeActivity;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Home page Search Bar
 */
public class SearchBar extends RelativeLayout {

	EditText searchField;

	/**
	 * defStyle is ignored, and construction goes through the two-argument constructor.
	 */
	public SearchBar(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public SearchBar(Context context) {
		this(context, null);
	}

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setBackgroundResource(R.drawable.bg_search_bar);
		int dp4pad = getResources().getDimensionPixelSize(R.dimen.padding_tiny);
		setPadding(dp4pad, dp4pad, dp4pad, dp4pad);
		inflate(getContext(), R.layout.layout_search, this);
		// Package-visible field that is assigned only here, so it is set once construction
		// finishes.
		searchField = (EditText) findViewById(R.id.search_bar);
		searchField.setOnEditorActionListener(new SearchEditorListener(this));
		findViewById(R.id.search).setOnClickListener(new SearchClickListener(this));
	}
	
    final void performSearch(String searchText) {
    	// force keyboard to hide
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        // track searches of address bar
        Tracker.getInstance().trackFieldSearch();
        if (DeviceUtils.isWebUrl(searchText)) {
            if (!searchText.matches("^https?://.*$")) {
                openUrl("http://" + searchText);
            } else {
                openUrl(searchText);
            }
        } else if (searchText.length() > 0) {
            searchFor(searchText);
        }
    }

    private void searchFor(String term) {
        // Prep
        StringBuilder urlBuilder = new StringBuilder(DeviceUtils.buildSafeSearchUrl(true));
        urlBuilder.append("&searchparam=");
        // URL encode the term to be searched
        try {
            // UTF-8 form encoding turns spaces into plus signs, e.g. red shoes becomes red+shoes.
            // If the encoding is refused, the raw term is appended instead.
            urlBuilder.append(URLEncoder.encode(term, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // forget it, use non-encoded string
            urlBuilder.append(term);
        }
        // Submit search
        openUrl(urlBuilder.toString());
    }

    /**
     * Open the provided url.
     *
     * @param url
     *            to open
     */
    private void openUrl(String url) {
        // Logs the full address at debug level before the activity opens it in a browser tab.
        AppLog.logDebug("Search/Address bar on Home  - " + url);
        ((HomeActivity)getContext()).openBrowserTabWithUrl(url);
    }
}
