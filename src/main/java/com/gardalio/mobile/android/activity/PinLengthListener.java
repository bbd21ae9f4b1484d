/*
 * Enables the create-PIN button only once the reported progress reaches 4. For example, a progress
 * of 3 keeps it disabled and 4 enables it.
 */
package com.gardalio.mobile.android.activity;

import android.widget.Button;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.interfaces.ProgressListener;

class PinLengthListener implements ProgressListener {
	final EnterPinActivity activity;

	PinLengthListener(EnterPinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(int progress) {
		Button b = (Button) activity.findViewById(R.id.create_pin_button);
		if (progress >= 4) {
			b.setEnabled(true);
		} else {
			b.setEnabled(false);
		}
	}
}
