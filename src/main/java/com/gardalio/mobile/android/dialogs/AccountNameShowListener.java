package com.gardalio.mobile.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.gardalio.mobile.android.util.DeviceUtils;

/**
 * On show, disables OK for an unchanged or blank name and brings up the keyboard.
 */
class AccountNameShowListener implements DialogInterface.OnShowListener {
    final EditAccountNameDialog dialog;

    AccountNameShowListener(EditAccountNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Set the initial state of the OK button according to the
        // data that was passed in, just in case the user deletes all
        // text.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        String value = dialog.input.getText().toString();

        // Only disables OK; later enabling is left to the text watcher.
        if (value.equals(dialog.account.getName()) || TextUtils.isEmpty(value.trim())) {
            b.setEnabled(false);
        }

        // Show the keyboard
        InputMethodManager inputMethodManager = (InputMethodManager)dialog.getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Context c = dialog.getActivity().getApplicationContext();

        if (!DeviceUtils.isHardwareKeyboardAttached(inputMethodManager, c)) {
            inputMethodManager.showSoftInput(dialog.input, InputMethodManager.SHOW_IMPLICIT);
        }

        // Select existing text, so user can easily replace using the keyboard
        dialog.input.selectAll();
    }
}
