/*
 * Enables the save button only when the reported progress is at least the activity's entryType.
 * For example, an entryType of 16 keeps it disabled at 15 and enables it at 16.
 */
package com.gardalio.mobile.android.activity;

import android.widget.Button;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.interfaces.ProgressListener;

class SaveButtonEnabler implements ProgressListener {
	final CreditCardNumberEntryActivity activity;

	SaveButtonEnabler(CreditCardNumberEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(int progress) {
		Button b = (Button) activity.findViewById(R.id.save);
		if (progress >= activity.entryType) {
			b.setEnabled(true);
		} else {
			b.setEnabled(false);
		}
	}
}
