package com.gardalio.mobile.android.service;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.interfaces.ResponseListener;
import com.gardalio.mobile.android.util.BackgroundTask;
import com.gardalio.mobile.android.util.DeviceUtils;

/**
 * This class is used to launch the sign on requestTask.
 */
public class SignOnRequester {
        
        /**
         * executeOnExecutor needs API 11; the lint check is suppressed here.
         */
        @SuppressLint("NewApi")
        // this method is used to encapsulate the functionality required to make a signon request to the server.
        public static boolean submitSignOnRequest(String appPackage, Activity activity, ResponseListener<ServiceResponse> listener, String progressMessage) {
            boolean signOnRequestSubmitted = false;
            // The configured URL must end ready for the app id to be appended, because
            // buildRequestUrl adds it directly with no separator.
            String rootUrl = UrlProvider.getInstance().getConfigString(R.string.url_wservice_tn_get_by_dbid, true);
            // derive request urlString
            String urlString = String.format(rootUrl);
            String signOnUrl = buildRequestUrl(urlString, appPackage);
            ServiceRequestTask<ServiceResponse> signOnRequestTask = new ServiceRequestTask<ServiceResponse>(activity, ServiceResponse.class);
            signOnRequestTask.setProgressMessage(progressMessage);
            signOnRequestTask.setListener(listener);
            // execute sign on request task on the shared executor.
            signOnRequestTask.executeOnExecutor(BackgroundTask.executor, signOnUrl);
            // Always true once the task has been queued; it does not report whether the request
            // succeeded.
            signOnRequestSubmitted = true; 
            return signOnRequestSubmitted;
        }
        
        // builds request url using supplied urlString, app id, the device type id and the browser type id.
        private static String buildRequestUrl(String urlString, String appId) {
            // For example, a root of ".../get?dbid=" with app "com.x" gives
            // ".../get?dbid=com.x&deviceTypeId=...&browserTypeId=..."; the app id is not
            // URL-encoded.
            urlString += appId;
            // append device type id.
            urlString = urlString + "&deviceTypeId=" + DeviceUtils.getSizeClass(WSApplication.getInstance().getApplicationContext());
            // append browser type id.
            urlString = urlString + "&browserTypeId=" + DeviceUtils.getSizeClassCode(WSApplication.getInstance().getApplicationContext());
            return urlString;
        }
        
}
