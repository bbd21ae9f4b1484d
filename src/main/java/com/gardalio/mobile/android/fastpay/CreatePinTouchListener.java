/*
 * Returns PinCreateFragment to the first-PIN step when the create box is pressed, wiping any
 * confirmation PIN entered so far and moving the selection highlight back to the create box.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.MotionEvent;
import android.view.View;

class CreatePinTouchListener implements View.OnTouchListener {
	final PinCreateFragment fragment;
	CreatePinTouchListener(PinCreateFragment pinCreateFragment) {
		this.fragment = pinCreateFragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!fragment.isCreatingStep) {
				// going back to the first pin clears the confirmation pin
				fragment.confirmPinBox.clearAll();
				// Runs before isCreatingStep is set true below, so clearCurrentPin wipes the
				// confirm array rather than the create PIN.
				fragment.clearCurrentPin();
			}
			fragment.isCreatingStep = true;
			fragment.createPinBox.setSelected(fragment.isCreatingStep);
			fragment.confirmPinBox.setSelected(!fragment.isCreatingStep);
		}
		return true;
	}
}
