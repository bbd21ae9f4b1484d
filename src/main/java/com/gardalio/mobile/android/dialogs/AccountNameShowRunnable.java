/*
 * Delayed task that forces the soft keyboard up for the account-name field and selects its text,
 * doing nothing once the dialog has no activity.
 */
package com.gardalio.mobile.android.dialogs;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class AccountNameShowRunnable implements Runnable {
    final EditAccountNameDialog dialog;

    AccountNameShowRunnable (EditAccountNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The fragment may have been detached during the posting delay.
        if (dialog.getSherlockActivity() != null) {
            InputMethodManager imm = (InputMethodManager)dialog.getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(dialog.input, InputMethodManager.SHOW_FORCED);

            // Select existing text, so user can easily replace using the keyboard
            dialog.input.selectAll();
        }
    }
}
