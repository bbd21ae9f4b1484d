/*
 * Services page fragment whose home URL comes from a string resource and whose added query string
 * carries the URL-encoded session token. It sends every link to handleUrl instead of loading it in
 * place.
 */
package com.gardalio.mobile.android.fastpay;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.util.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PartnerServicesPage extends ServicesWebFragment {
	
	@Override
	protected boolean shouldOverrideUrl(String url) {
		// never load in place, every url goes to handleUrl
		return false;
	}
	
	// OVERRIDE METHODS
	@Override
	protected String getHomeUrl()
	{
		return WSApplication.getInstance().getString(R.string.partner_url_services_page);
	}
	
	@Override
	protected String buildQueryParams() {
		String token = WSApplication.getInstance().getTokenGuid();

		// For a token "a b" the result is "&token=a+b".
		StringBuilder data = new StringBuilder("&token=");
		try{
			data.append(URLEncoder.encode(token, "UTF-8"));
		}catch(UnsupportedEncodingException e){
			// UTF-8 is a charset every Java platform must support; if encoding did fail, the
			// result would be just "&token=".
			AppLog.logError("Error " , e.getMessage());
		}
		return data.toString();
	}	
}
