/*
 * Declares the browser operations a controller offers: setting the category, loading a URL into a
 * web view for an account, category, client and sign-on site, and reloading.
 */
package com.gardalio.mobile.android.interfaces;

import com.gardalio.mobile.android.activity.WSActivity;
import com.gardalio.mobile.android.bizdata.CategoryType;
import com.gardalio.mobile.android.browser.InjectableWebViewClient;
import com.gardalio.mobile.android.service.SignOnSite;
import com.gardalio.ui.view.WSSWebView;

/**
 * Controller for the browser specific logic.
 * 
 */
public interface BrowserController {

	void setCategory(CategoryType category);

	void loadUrl(WSSWebView container, WSActivity activity, String accountKey, CategoryType category,
			InjectableWebViewClient webClient, SignOnSite site);

	void reload();

}
