/*
 * Routes each DispatchAction to one behaviour through a single shared instance. AUTHENTICATE
 * starts the next screen of the activation and PIN flow, GET_SEARCH_URL returns a configured URL
 * string, and IS_URL_IN_SUB_SEARCH_DOMAIN tests a URL's prefix. What param must be depends on the
 * action, and dispatch returns null for AUTHENTICATE and for any action without a case.
 */
package com.gardalio.mobile.android.action;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.activity.AbstractHomeActivity;
import com.gardalio.mobile.android.activity.ActivationActivity;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.service.Environment;
import com.gardalio.mobile.android.service.UrlProvider;

public class ActionDispatcher {

    private static final ActionDispatcher INSTANCE = new ActionDispatcher();

    public static ActionDispatcher getInstance() {
        return INSTANCE;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Object dispatch(DispatchAction action, Object param) {
        Object out = null;
        switch (action) {
            case AUTHENTICATE :
                WSApplication app = WSApplication.getInstance();
                Intent intent = null;
                // Activated with a PIN goes to the home screen; activated without a PIN starts PIN
                // creation and launches no intent; not activated opens ActivationActivity.
                if (app.hasActivation()) {
                    if (app.isPinCreated()) {
                        intent = AbstractHomeActivity.createHomeIntent();
                    } else {
                        // In this branch param must be an Activity; the other branches only need
                        // it to be a Context.
                        PinManager.getInstance().startPinCreationDefault((Activity) param);
                    }
                } else {
                    intent = new Intent(WSApplication.getInstance(), ActivationActivity.class);
                }

                if (intent != null) {
                    // Hard-reset the activity stack before starting the target activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ((Context) param).startActivity(intent);
                }
                break;
                
            case GET_SEARCH_URL :
                out = UrlProvider.getInstance().getConfigString(R.string.partner_url_wsite_add_other_account, true);
                break;
            case IS_URL_IN_SUB_SEARCH_DOMAIN :
            	// Production uses the prod root string; every other environment uses the staging
            	// root.
            	String baseUrl = (UrlProvider.getInstance().getConfig() == Environment.PRODUCTION) ? WSApplication.getInstance().getString(R.string.url_safesearch_root_prod) :
            		WSApplication.getInstance().getString(R.string.url_safesearch_root_staging);
            		// param must be a non-null String, and the Boolean result is returned boxed as
            		// an Object.
            		out = ((String)param).startsWith(baseUrl);
            		break;
            default :
                out = null;
                break;

        }
        return out;
    }   
    /**
     * Always returns false, whatever activity is passed.
     */
    public boolean shouldHandle(AbstractHomeActivity activity) {
        return false;
    }
    

}
