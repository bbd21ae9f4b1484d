package com.gardalio.mobile.android.dialogs;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Enables the OK button of the {@link CreditCardEditDialog} only while the name is not blank. An
 * unchanged name is let through; the dialog just closes on it.
 */
class CardNameTextWatcher implements TextWatcher {

	final CreditCardEditDialog dialog;

	CardNameTextWatcher(CreditCardEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean enabled = s != null && !TextUtils.isEmpty(s.toString().trim());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enabled);
	}
}
