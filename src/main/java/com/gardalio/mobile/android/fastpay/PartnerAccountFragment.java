/*
 * Account list fragment for partner accounts. When told there are no accounts, it first dismisses
 * the progress dialog. With no network it shows the no-internet error. If the network is up and
 * the account list is truly empty, it opens BrowserActivity on the partner account URL, tagging
 * the request with account type PARTNER and the numeric RECORDING status.
 */
package com.gardalio.mobile.android.fastpay;

import android.content.Intent;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.activity.BrowserActivity;
import com.gardalio.mobile.android.bizdata.CategoryType;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.models.AccountsAddPlayStatus;

public class PartnerAccountFragment extends AccountListFragment {


    @Override
    public void onNoAccounts() {
        // Dismissing first means the progress dialog never stays over the error or the browser
        // screen.
        DialogHelper.dismissProgress(getSherlockActivity());

        // launch the web view with the partner account screen loaded
        if (!WSApplication.getInstance().isNetworkAvailable()) {
            WSApplication.getInstance().showNoInternetError(getSherlockActivity());
        }  else if (getAccounts().size() == 0) {
              
            Intent startIntent = new Intent(getActivity(), BrowserActivity.class);
            startIntent.putExtra("loading", getString(R.string.loading));
            startIntent.putExtra("webUrl", getString(R.string.partner_account_url));
            startIntent.putExtra("accountType", CategoryType.PARTNER);
            startIntent.putExtra("accountStatus", AccountsAddPlayStatus.RECORDING.getNumVal());
                startIntent(startIntent);
            
        }
    }
}
