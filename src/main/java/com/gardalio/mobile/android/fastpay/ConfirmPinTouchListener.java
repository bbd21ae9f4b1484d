/*
 * Moves PinCreateFragment to the confirm step when the confirm box is pressed, but only if the
 * first PIN passes validateNewPin; otherwise the rejected first PIN is wiped from both the box and
 * the array.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.MotionEvent;
import android.view.View;

class ConfirmPinTouchListener implements View.OnTouchListener {
	final PinCreateFragment fragment;
	ConfirmPinTouchListener(PinCreateFragment pinCreateFragment) {
		this.fragment = pinCreateFragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (fragment.validateNewPin()) {
				fragment.isCreatingStep = false;
				fragment.createPinBox.setSelected(fragment.isCreatingStep);
				fragment.confirmPinBox.setSelected(!fragment.isCreatingStep);
			}
			else {
				// make stars go away if pin not valid
				fragment.createPinBox.clearAll();
				// isCreatingStep is still true on this branch, so clearCurrentPin wipes the create
				// PIN.
				fragment.clearCurrentPin();
			}
		}
		// Returning true consumes the touch.
		return true;
	}
}
