/*
 * Receives the DNS result for the sign-on host requested in AccountAddPlayController.onResponse
 * and closes the progress dialog. It then either shows an error message or hands control back to
 * the controller's checkIpAndLoad with the good-IP list and site data.
 */
package com.gardalio.mobile.android.c;

import android.text.TextUtils;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.service.SignOnSite;
import com.gardalio.mobile.android.util.DnsLookupListener;
import com.gardalio.mobile.android.util.HostAddressInfo;
import com.gardalio.mobile.android.util.IpRangeChecker;

/** Callback for IP Check */
    class IpCheckCallback implements DnsLookupListener
    {
        final String ip;
        final SignOnSite siteData;
        final AccountAddPlayController owner;
        IpCheckCallback(AccountAddPlayController owner, String ip, SignOnSite siteData)
        {
            this.owner = owner;
            this.ip = ip;
            this.siteData = siteData;
        }

        @Override
        public void onHostResolved(HostAddressInfo info)
        {
            DialogHelper.dismissProgress(owner.activity);
            // The resolved address is read from IpRangeChecker rather than from info. An error
            // result or an empty address shows the message, and nothing is loaded.
            String address = IpRangeChecker.getAddress();
            if (info.isError() || TextUtils.isEmpty(address))
            {
                DialogHelper.showMessageWithFlag(owner.activity, "IP Check", "Error finding IP", R.string.ok, 0, 0, 0, true);
            }
            else
            {
                owner.checkIpAndLoad(ip, siteData);
            }
        }
    }
