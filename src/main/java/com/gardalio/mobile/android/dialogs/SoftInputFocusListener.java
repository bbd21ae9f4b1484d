/*
 * When the watched field gains focus, sets the dialog window's soft input mode to always visible
 * so the keyboard opens; losing focus changes nothing.
 */
package com.gardalio.mobile.android.dialogs;

import android.view.View;
import android.view.WindowManager;

class SoftInputFocusListener implements View.OnFocusChangeListener {

	final CreditCardEditDialog dialog;

	SoftInputFocusListener(CreditCardEditDialog dialog) {

		this.dialog = dialog;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (hasFocus)
			dialog.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

}
