/*
 * Key listener that cancelable message dialogs attach; it checks for a released back key but
 * always returns false, so the dialog's default key handling still runs.
 */
package com.gardalio.mobile.android.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
	final MessageDialogFragment dialog;

	BackKeyListener(MessageDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(DialogInterface dlgInterface, int keyCode, KeyEvent ev) {
		if (ev.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
			
		}
		return false;
	}
}
