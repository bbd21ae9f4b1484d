/*
 * Waits 1.5 seconds off the UI thread and then asks PinCreateFragment to refill the given box with
 * stars via showPinBox; onCharTyped starts one for each digit typed.
 */
package com.gardalio.mobile.android.fastpay;

import com.gardalio.mobile.android.util.BackgroundTask;
import com.gardalio.mobile.android.views.PinBoxView;

class PinBoxClearTask extends BackgroundTask<Void, Void, Void> {
	final PinCreateFragment fragment;
	private PinBoxView pinBox;

	public PinBoxClearTask(PinCreateFragment pinCreateFragment, PinBoxView pinBox) {
		this.fragment = pinCreateFragment;
		this.pinBox = pinBox;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// 1500 ms; an interrupt from cancel(true) ends the wait early.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			// swallow
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		fragment.showPinBox(this.pinBox);
	}
}
