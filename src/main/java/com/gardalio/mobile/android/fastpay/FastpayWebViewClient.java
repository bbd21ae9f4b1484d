/*
 * Handles the WebView events of a fastpay BrowserFragment and keeps that fragment's UI in step
 * with loading. shouldOverrideUrl consumes custom finishedlogin and ccdemo URLs and tel or mailto
 * links, and defers everything else to the superclass. onPageStarted and onPageLoaded share the
 * fragment's progressIndeterminate flag, toggle the stop and refresh button, and update the
 * address bar, tablet tab, account category and confirm window.
 */
package com.gardalio.mobile.android.fastpay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.action.ActionDispatcher;
import com.gardalio.mobile.android.action.DispatchAction;
import com.gardalio.mobile.android.activity.WSActivity;
import com.gardalio.mobile.android.bizdata.CategoryType;
import com.gardalio.mobile.android.browser.InjectableWebViewClient;
import com.gardalio.mobile.android.service.UrlProvider;
import com.gardalio.mobile.android.tablet.fragment.FastpayCardDataFragment;
import com.gardalio.mobile.android.tablet.fragment.TabbedBrowserFragment;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.ui.view.WSSWebView;

import java.io.InputStream;
import java.net.URISyntaxException;

public class FastpayWebViewClient extends InjectableWebViewClient {
	final BrowserFragment fragment;
	EditText addressField;
	
	public FastpayWebViewClient(BrowserFragment fragment, InputStream inputstream, View rootView) {
		// The fragment's webView is read once here, so a WebView assigned to the fragment later is
		// not seen by the superclass.
		super(inputstream, fragment.webView);
		this.fragment = fragment;
		// This may be null if the root layout lacks an address view, which is why onPageStarted
		// checks it before each write.
		this.addressField = (EditText)rootView.findViewById(R.id.address);

	}
	
	@Override
	public void onLoaded() {
		AppLog.logDebug("Loaded");
	}

	@Override
	public void onFieldsCount(int numFields) {
		AppLog.logDebug("Fields: " + numFields);
		fragment.showFastpayAnimated();
	}

	@Override
	public boolean shouldOverrideUrl(WSSWebView view, String url) {
		boolean override = true;
		if (url.startsWith("finishedlogin:")) {
			// finishedLoginCount is static and shared by every BrowserFragment: the first two
			// finishedlogin URLs take it from 0 to 1 and from 1 to 2, then every later one shows
			// the rate dialog while the count stays at 2.
			if (BrowserFragment.finishedLoginCount < 2) {
				BrowserFragment.finishedLoginCount++;
			} else {
				((WSActivity)fragment.getActivity()).showRateDialog();
			}
			return override;
		}
		else if(url.startsWith("ccdemo:")) {
			// Only the child in fragmentContainer is notified; its tag picks one of four casts,
			// each call gets null, and a fragment with any other tag is left alone.
			Fragment topFragment = fragment.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
			if (topFragment != null) {
				if (topFragment.getTag().equals("FastpayCardDetailsTag")) {
					((CreditCardFragment)topFragment).onCardFieldSelected(null);
				} else 
					if (topFragment.getTag().equals("FastpayAddressInfoTag")) {
						((AddressInfoFragment)topFragment).onFieldSelected(null);
					} else
						if (topFragment.getTag().equals("FastpayContactInfoTag")) {
							((ContactInfoFragment)topFragment).selectField(null);	
						} else
							if(topFragment.getTag().equals("FastpayCardDataTag")) {
								((FastpayCardDataFragment)topFragment).selectField(null);	
							}
			}
			return override;
		}
		else if(url.startsWith("tel") || url.startsWith("mailto")) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
			fragment.startActivity(i);
			return override;
		}
		else {
			return super.shouldOverrideUrl(view, url);
		}
	}
	



	@Override
	public void onPageLoaded(WSSWebView view, String url) {
		super.onPageLoaded(view, url);
		fragment.progressIndeterminate = false;
		fragment.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(fragment.progressIndeterminate);
		fragment.updateStopRefreshButton(PageAction.REFRESH);
		// For tablets, propagate title/url change to tab.
		if (fragment.getParentFragment() != null && fragment.getParentFragment() instanceof TabbedBrowserFragment) {
			((TabbedBrowserFragment)fragment.getParentFragment()).updateTab(fragment.mode, view.getTitle(), url);
		}

		
		// The category changes only when the URL equals a configured add-account URL, ignoring
		// case.
		if (fragment.browserController != null) {
			if (url.equalsIgnoreCase(UrlProvider.getInstance().getConfigString(R.string.partner_url_wsite_add_other_account, true))) {
				fragment.browserController.setCategory(CategoryType.OTHER);
			}
			else if (url.equalsIgnoreCase(UrlProvider.getInstance().getConfigString(R.string.partner_url_wsite_add_financial_account, true))) {
				fragment.browserController.setCategory(CategoryType.FINANCIAL);
			}
		}

		try {
			// If confirmation is suppressed and the page's domain differs from the remembered
			// host, the window is closed and the host cleared so this runs once; an unparsable URL
			// only prints its stack trace.
			if (fragment.confirmSuppressed && fragment.normalizedHost != null &&
					! fragment.normalizedHost.equals(fragment.getDomainFromUrl(url))) {
				fragment.dismissConfirmWindow();
				fragment.normalizedHost = null;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		fragment.progressIndeterminate = true;
		// The flag records loading in any case, but the spinner appears only while the fragment is
		// active.
		fragment.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(fragment.progressIndeterminate && fragment.active);
		fragment.updateStopRefreshButton(PageAction.STOP);		
		
		String searchUrl = (String) ActionDispatcher.getInstance().dispatch(DispatchAction.GET_SEARCH_URL, null);
		String searchHost = Uri.parse(searchUrl).getHost();
		String urlHost = Uri.parse(url).getHost();
		// Search, sub-search-domain and add-account pages blank the address bar; other URLs
		// starting with http are shown, and a data URL, for example, leaves the field unchanged.
		if (url.startsWith(searchUrl) ||(searchHost.equals(urlHost)) 
				|| (Boolean)ActionDispatcher.getInstance().dispatch(DispatchAction.IS_URL_IN_SUB_SEARCH_DOMAIN, url) 
				|| (fragment.isAddAccountUrl(url))) {
			if (addressField != null)
				addressField.setText("");
		}
		else if (url.startsWith("http") && addressField != null) 
		{
			addressField.setText(url);
		}
	}
}
