/*
 * On show, disables the positive button of the card dialog if its name field is empty; on a fresh
 * dialog the field holds only a hint, so OK begins disabled, and nothing here enables it again.
 */
package com.gardalio.mobile.android.dialogs;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;

class EmptyNameOnShowListener implements DialogInterface.OnShowListener {

	final CreditCardEditDialog dialog;

	EmptyNameOnShowListener(CreditCardEditDialog dialog) {

		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {

		Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		if (TextUtils.isEmpty(dialog.nameInput.getText().toString())) {
			positiveButton.setEnabled(false);
		}

	}
}
