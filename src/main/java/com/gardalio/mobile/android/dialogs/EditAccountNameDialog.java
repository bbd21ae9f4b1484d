/*
 * Dialog for renaming an account through one text field in a custom view. onCreate fetches the
 * account and the full account list before building the view, because createView reads the
 * account's name to prefill the field. Package helpers hook into it: a show listener sets the OK
 * button's first state and the keyboard, a text watcher follows edits, and a runnable posted from
 * onResume raises the keyboard again. Typed text survives recreation under "entered_name".
 */
package com.gardalio.mobile.android.dialogs;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.bizdata.AccountManager;
import com.gardalio.mobile.android.bizdata.AccountSecureData;

import java.util.List;

public class EditAccountNameDialog extends MessageDialogFragment {

    EditText input;

    AccountSecureData account;

    private List<AccountSecureData> existingAccounts;

    @Override
    public void onCreate(Bundle bundle) {
        // Important - let the fragment know that custom view must be used instead of a plain text message
        this.getArguments().putBoolean("useCustomView", true);

        this.getArguments().putString("title", getString(R.string.edit_account_name));
        this.getArguments().putString("ok", "DONE");
        this.getArguments().putString("cancel", "CANCEL");

        String accountKey = getArguments().getString("bundle_key_account_key");

        // The key must match an account, since createView calls getName on the result.
        account = AccountManager.getInstance().getAccount(accountKey);
        existingAccounts = AccountManager.getInstance().getAllAccounts();

        // Now create the view
        customView = createView(bundle);

        super.onCreate(bundle);
    }

    public View createView(Bundle savedInstanceState) {

        LinearLayout layout = new LinearLayout(getSherlockActivity());
        int p = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        layout.setPadding(p, p, p, p);

        InputFilter[] FilterArray = new InputFilter[1];
        // Caps the field at 100 characters, pasted text included.
        FilterArray[0] = new InputFilter.LengthFilter(100);

        input = new EditText(getSherlockActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(params);
        input.setFilters(FilterArray);

        layout.addView(input);

        String accountName = this.account.getName();

        // Text restored from onSaveInstanceState takes precedence over the stored name; a missing
        // value falls back to the empty string below.
        if (savedInstanceState != null) {
            accountName = savedInstanceState.getString("entered_name");
        }

        if (accountName == null) {
            accountName = "";
        }

        input.setText(accountName);

        return layout;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Show the soft keyboard after a short delay
        Handler handler = new Handler();
        // Posted on every resume; the runnable checks for a live activity, since the fragment can
        // be gone within the second.
        handler.postDelayed(new AccountNameShowRunnable(this), 1000L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().setOnShowListener(new AccountNameShowListener(this));

        // Update state of the OK button based on whether the text changed or not
        input.addTextChangedListener(new NameTextWatcher(this));
    }

    /**
     * Case-sensitive exact scan over the accounts fetched in onCreate; returns true for an empty
     * list and false on the first match, so "Work" clashes with an account named "Work" but not
     * with one named "work".
     */
    final boolean isNameAvailable(String name) {
        boolean nameAvailable = true;

        for (AccountSecureData nextAccount : existingAccounts) {
            if (nextAccount.getName().equals(name)) {
                nameAvailable = false;
                break;
            }
        }
        return nameAvailable;
    }

    @Override
    protected void dispatchButton(int which, int requestCode, Bundle extraData) {
        switch (which) {
        case AlertDialog.BUTTON_POSITIVE:
            String newName = input.getText().toString();

            // If the name has not changed, just close the dialog
            if (this.account.getName().equals(newName)) {
                this.dismiss();
            } else {
                if (extraData == null) {
                    extraData = new Bundle();
                }
                // The listener receives the new name under "new_name"; this method doesn't dismiss
                // the dialog itself on that path.
                extraData.putString("new_name", newName);
                getListener().onPositiveClick(requestCode, extraData);
            }
            break;

        default:
            super.dispatchButton(which, requestCode, extraData);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("entered_name", input.getText().toString());
    }
}
