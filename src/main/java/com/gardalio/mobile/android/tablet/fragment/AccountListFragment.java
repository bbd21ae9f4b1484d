/*
 * Account list for the tablet home screen, built on the shared partner account list so it can sit
 * nested inside a parent fragment. When a parent exists, activity lookups and activity starts go
 * through the parent, so results come back through the parent's onActivityResult. Requests that
 * would start an activity open a browser tab in HomeActivity instead. The secure tab is chosen
 * when the intent targets SecureBrowserActivity.
 */
package com.gardalio.mobile.android.tablet.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.gardalio.mobile.android.activity.SecureBrowserActivity;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.fastpay.ChildStackFragment;
import com.gardalio.mobile.android.fastpay.PartnerAccountFragment;
import com.gardalio.mobile.android.tablet.activity.HomeActivity;
import com.gardalio.mobile.android.util.AppLog;

public class AccountListFragment extends PartnerAccountFragment {
    public static String ACCOUNT_LIST_TAG = "Home_AccountListFragment"; 

    public AccountListFragment() {
        super();
        // Retained across configuration changes; HomeFragment finds it again under
        // ACCOUNT_LIST_TAG and reattaches it.
        setRetainInstance(true);
        AppLog.logDebug(getClass().getSimpleName() + " Created");
    }
    
    @Override
    public SherlockFragmentActivity getSherlockActivity() {        
        // The parent is cast to ChildStackFragment, so any parent must be one. Its activity is
        // used only when non-null; otherwise the fragment's own activity is returned.
        if (getParentFragment() != null && 
                ((ChildStackFragment) getParentFragment()).getSherlockActivity() != null)
        {
            return ((ChildStackFragment) getParentFragment()).getSherlockActivity();
        }
        
        return super.getSherlockActivity();
    }
    
    // When nested, let the parent fragment start the activity
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }    
    
    @Override
    protected void showChooseAccountType() {
        // Any progress dialog is cleared before the account-type dialog opens. The dialog id goes
        // both into its arguments and to showDialog.
        DialogHelper.dismissProgress(getSherlockActivity());
        AccountTypeDialogFragment dialog = new AccountTypeDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialogId", 3018);
        dialog.setArguments(args);
        dialog.showDialog(getSherlockActivity().getSupportFragmentManager(), 
                3018);
    }
    
    private boolean isSecureBrowserIntent(Intent intent) {
        // True only for an explicit intent whose component class is SecureBrowserActivity; a null
        // intent or an implicit one gives false.
        return intent != null && intent.getComponent() != null
                && SecureBrowserActivity.class.getName().equals(intent.getComponent().getClassName());
    }
    
    /**
     * The host activity must be HomeActivity. Only the intent's extras reach the new browser tab,
     * not the intent itself.
     */
    @Override
    protected void startIntent(Intent intent) {
        ((HomeActivity) getSherlockActivity()).openBrowserTab(
                isSecureBrowserIntent(intent), intent.getExtras());
    }
    
    @Override
    protected void startIntentForResult(Intent intent, int requestCode) {
        // The requestCode is not forwarded to the browser tab
        ((HomeActivity) getSherlockActivity()).openBrowserTab(
                isSecureBrowserIntent(intent), intent.getExtras());
    }
}
