package com.gardalio.mobile.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.dialogs.MessageDialogFragment;

class SaveClickListener implements View.OnClickListener {
	final CreditCardNumberEntryActivity activity;

	SaveClickListener(CreditCardNumberEntryActivity activity) {
		this.activity = activity;
	}

	/**
	 * Any request code other than 3 returns the entered digits without checking the card type.
	 */
	@Override
	public void onClick(View v) {
		final int requestCode = activity.getIntent().getIntExtra("requestCode", 0);
		// request code 3 is the security code entry
		if (requestCode == 3) {
			// With request code 3, the security code is accepted only when it has 3 or 4 digits; anything
			// else shows an error and keeps the screen open.
			if ((activity.countDigits(activity.enteredDigits) == 3) || (activity.countDigits(activity.enteredDigits) == 4)) {
			} else {
				MessageDialogFragment dialog = MessageDialogFragment.newMessageDialog(activity.getString(R.string.error_generic_title), activity.getString(R.string.invalidSecurityCode), activity.getString(R.string.ok), null, requestCode);
				dialog.showDialog(activity.getSupportFragmentManager(), requestCode);
				return;
			}
		}
		Intent returnIntent = new Intent();
		returnIntent.putExtra("enteredData", activity.enteredDigits);
		activity.setResult(Activity.RESULT_OK, returnIntent);
		activity.finish();		
	}
}
