/*
 * Dialog that lets the user choose between adding a financial account and adding another kind of
 * account. Its custom view is built in onCreate and handed to the parent dialog class. Each button
 * records a tracking event and looks up a configured URL, then closes the dialog. It then asks
 * HomeActivity to open a browser tab carrying the title, URL, account category and a recording
 * status. Financial accounts open in the secure browser and other accounts in the plain one.
 */
package com.gardalio.mobile.android.tablet.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.bizdata.CategoryType;
import com.gardalio.mobile.android.dialogs.MessageDialogFragment;
import com.gardalio.mobile.android.models.AccountsAddPlayStatus;
import com.gardalio.mobile.android.service.UrlProvider;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.tablet.activity.HomeActivity;

public class AccountTypeDialogFragment extends MessageDialogFragment implements View.OnClickListener
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both the view and the useCustomView flag are set before super.onCreate runs, so the
        // parent sees them. getArguments() must be non-null, which AccountListFragment ensures by
        // supplying arguments when it shows this dialog.
        customView = createView(savedInstanceState);
        getArguments().putBoolean("useCustomView", true);
        
        super.onCreate(savedInstanceState);
    }
    
    public View createView(Bundle args) {
        // Inflated without a parent because the dialog places the view itself. Both buttons report
        // to onClick here.
        View view = LayoutInflater.from(getSherlockActivity())
                .inflate(R.layout.fragment_choose_account_type, null);        
        view.findViewById(R.id.btn_add_financial_account).setOnClickListener(this);
        view.findViewById(R.id.btn_add_other_account).setOnClickListener(this);
        
        // The help string resource holds HTML markup, which is rendered as styled text.
        Spanned text = Html.fromHtml(getString(R.string.add_account_text));
        TextView addFinancialAccountHelpText = (TextView) view.findViewById(R.id.account_type_help);
        addFinancialAccountHelpText.setText(text);
         
        return view;
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_financial_account:
                addFinancialAccount();
                break;
            case R.id.btn_add_other_account:
                addOtherAccount();
                break;
            default:
                break;
        }
    }
    
    private void addFinancialAccount() {
        Tracker.getInstance().trackFinancialAccountClick();
        String url = UrlProvider.getInstance().getConfigString(R.string.partner_url_wsite_add_financial_account, true);
        
        openAddAccount(getResources().getString(R.string.add_financial_account),
                url, CategoryType.FINANCIAL.getValue(), 
                true);
    }
    
    private void addOtherAccount() {
        Tracker.getInstance().trackOtherAccountClick();
        String url = UrlProvider.getInstance().getConfigString(R.string.partner_url_wsite_add_other_account, true);
        
        openAddAccount(getResources().getString(R.string.add_other_account),
                url, CategoryType.OTHER.getValue(), false);
    }
    
    /**
     * The dialog is dismissed before the tab opens. webUrl is also the key that
     * TabbedBrowserFragment.addTabFromBundle reads to find the favicon host.
     */
    private void openAddAccount(String title, String url, 
            int accountType, boolean isSecureBrowser) {
        dismiss();
        
        Bundle bundle = new Bundle(); 
        bundle.putString("loading", title);
        bundle.putString("webUrl", url);
        bundle.putInt("accountType", accountType);
        bundle.putInt("accountStatus", 
                AccountsAddPlayStatus.RECORDING.getNumVal());
        
        ((HomeActivity) getSherlockActivity()).openBrowserTab(isSecureBrowser, bundle);
    }
}
