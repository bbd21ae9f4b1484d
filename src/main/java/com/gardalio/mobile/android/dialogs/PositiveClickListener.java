/*
 * Click handler for the positive button: it passes BUTTON_POSITIVE, along with the id and data
 * bundle captured at construction, to dispatchButton and then dismisses the dialog, so the
 * dispatch runs while the dialog is still open.
 */
package com.gardalio.mobile.android.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    final MessageDialogFragment dialog;
	private final int dialogId;
	private final Bundle data;

	PositiveClickListener(MessageDialogFragment dialog, int dialogId, Bundle data) {
        this.dialog = dialog;
        this.dialogId = dialogId;
		this.data = data;
    }

    @Override
    public void onClick(View v) {
    	dialog.dispatchButton(DialogInterface.BUTTON_POSITIVE, dialogId, data);
        dialog.dismiss();
    }
}
