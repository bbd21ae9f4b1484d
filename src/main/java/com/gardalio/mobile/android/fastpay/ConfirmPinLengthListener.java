/*
 * Enables the confirm PIN box once the box it is attached to (the create box, in
 * PinCreateFragment) reports at least four digits, and disables it again below four.
 */
package com.gardalio.mobile.android.fastpay;

class ConfirmPinLengthListener implements com.gardalio.mobile.android.interfaces.ProgressListener {
	final PinCreateFragment fragment;
	ConfirmPinLengthListener(PinCreateFragment pinCreateFragment) {
		this.fragment = pinCreateFragment;
	}

	@Override
	public void onProgress(int length) {
		if (length >= 4) 
			fragment.confirmPinBox.setEnabled(true);
		else 
			fragment.confirmPinBox.setEnabled(false);
	}
}
