/*
 * Waits 1.5 seconds in the background step and then has the card number entry screen call
 * refreshBox. If the sleep is interrupted, the wait just ends early.
 */
package com.gardalio.mobile.android.activity;

import com.gardalio.mobile.android.util.BackgroundTask;

class CardDelayTask extends BackgroundTask<Void, Void, Void> {
	final CreditCardNumberEntryActivity activity;

	CardDelayTask(CreditCardNumberEntryActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.refreshBox();
	}
}
