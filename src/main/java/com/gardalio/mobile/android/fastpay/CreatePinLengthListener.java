package com.gardalio.mobile.android.fastpay;

/**
 * Attached to the confirm box. length is the number of digits entered there.
 */
class CreatePinLengthListener implements com.gardalio.mobile.android.interfaces.ProgressListener {
	final PinCreateFragment fragment;
	CreatePinLengthListener(PinCreateFragment pinCreateFragment) {
		this.fragment = pinCreateFragment;
	}

	@Override
	public void onProgress(int length) {
		// Fewer than 4 digits always disables the button, whether or not the PINs match.
		if (length >= 4) {
			// only enable the button once both pins match
			if (fragment.pinsMatch()) 
				fragment.createButton.setEnabled(true);
			else
				fragment.createButton.setEnabled(false);
		}
		else {
			fragment.createButton.setEnabled(false);
		}
	}
}
