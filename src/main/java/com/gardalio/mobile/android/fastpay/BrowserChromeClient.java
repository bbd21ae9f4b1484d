/*
 * Chrome client that routes a web page's geolocation permission request into a prompt fragment
 * hosted by the BrowserFragment. Showing the prompt stores the WebView's callback and the new
 * prompt on the fragment, where whatever handles the user's answer can reach them. Hiding the
 * prompt removes that same pending prompt.
 */
package com.gardalio.mobile.android.fastpay;

import android.os.Bundle;
import android.webkit.GeolocationPermissions;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.dialogs.GeolocationPromptFragment;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.ui.view.WSSWebChromeClient;

class BrowserChromeClient extends WSSWebChromeClient {
    final BrowserFragment fragment;

    BrowserChromeClient(BrowserFragment browserfragment) {
        super();
        fragment = browserfragment;
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        AppLog.logDebug("onGeolocationPermissionsHidePrompt");
        // The null check covers a hide request that arrives with no prompt pending.
        if(fragment.pendingLocation != null){
        	fragment.removeChildFragment(fragment.pendingLocation);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        AppLog.logDebug((new StringBuilder()).append("onGeolocationPermissionsShowPrompt: ").append(origin).toString());
        fragment.geoCallback = callback;
        fragment.pendingLocation = new GeolocationPromptFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DOMAIN", origin);
        // 3019 is used both as the dialog id in the arguments and, as a string, as the fragment
        // tag below.
        bundle.putInt("dialogId", 3019);
        fragment.pendingLocation.setArguments(bundle);
        fragment.addChildFragment(fragment.pendingLocation, R.id.location_prompt, String.valueOf(3019), false);
    }
}
