/*
 * Enables the positive button of EditAccountNameDialog only while the typed text, trimmed, is
 * non-empty, differs from the account's current name and passes isNameAvailable.
 */
package com.gardalio.mobile.android.dialogs;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class NameTextWatcher implements TextWatcher {

	final EditAccountNameDialog dialog;

	NameTextWatcher(EditAccountNameDialog dialog) {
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

		// The comparison with the current name uses the untrimmed text, so "Home " counts as
		// different from "Home" while availability is checked for "Home".
		boolean enabled = s != null && !TextUtils.isEmpty(s.toString().trim()) && !s.toString().equals(dialog.account.getName());

		enabled = enabled && dialog.isNameAvailable(s.toString().trim());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enabled);
	}

}
