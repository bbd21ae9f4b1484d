/*
 * Shows one account's user name and password in a dialog with a custom view and an OK button.
 * onCreate looks the account up by the key in its arguments, fills in the title and flags, and
 * builds the view before the base class runs; onViewCreated then opens the secure data with the
 * session key and fills both fields.
 */
package com.gardalio.mobile.android.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.bizdata.AccountManager;
import com.gardalio.mobile.android.bizdata.AccountSecureData;
import com.gardalio.mobile.android.bizdata.CryptoCharArray;
import com.gardalio.mobile.android.security.PinManager;

public class AccountCredsDialog extends MessageDialogFragment {

    private AccountSecureData account;

    @Override
    public void onCreate(Bundle bundle) {
        // The key must match a stored account, since the title line dereferences the result
        // straight away.
        String accountKey = getArguments().getString("bundle_key_account_key");
        account = AccountManager.getInstance().getAccount(accountKey);

        String title = account.getName() + " " + this.getString(R.string.account_creds);

        this.getArguments().putBoolean("useCustomView", true);
        this.getArguments().putString("title", title);
        this.getArguments().putString("ok", "OK");

        // Now create the view
        customView = createView(bundle);

        account = AccountManager.getInstance().getAccount(accountKey);

        super.onCreate(bundle);
    }

    public View createView(Bundle savedInstanceState) {
        LayoutInflater li = LayoutInflater.from(getSherlockActivity());
        return li.inflate(R.layout.fragment_view_acccount_creds, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Show the decrypted account credentials
        TextView nameView = (TextView) customView.findViewById(R.id.username);
        TextView descView = (TextView) customView.findViewById(R.id.password);

        // Called before the getters below, which read the username and password from this same
        // account object.
        this.account.showAllSecureData(PinManager.getInstance().getSessionKey());
        nameView.setText(toDisplayString(account.getUsername()));
        descView.setText(toDisplayString(account.getPassword()));
    }

    private String toDisplayString(CryptoCharArray array) {
        // A null field or null data shows as an empty string rather than failing.
        return (array == null || array.getSecureData() == null) ? "" : String.valueOf(array.getSecureData());
    }
}
