/*
 * Handles the server reply to a PIN change. Error code 0 records a tracking event and shows a
 * success message with action code 287454021, which makes PinCreateFragment.onPositiveClick finish
 * the activity. Any other code shows a generic failure with action 0, which onPositiveClick
 * ignores.
 */
package com.gardalio.mobile.android.fastpay;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.service.ServiceResponse;
import com.gardalio.mobile.android.tracking.Tracker;

class PinChangeCallback implements com.gardalio.mobile.android.interfaces.ResponseListener<ServiceResponse> {
	final PinCreateFragment fragment;
	PinChangeCallback(PinCreateFragment pinCreateFragment) {
		this.fragment = pinCreateFragment;
	}

	@Override
	public void onResponse(ServiceResponse response) {
		if (response != null) {
			switch (response.getError().getCode()) {
				case 0:  
					// tracked as a PIN creation that is not the first
					Tracker.getInstance().trackPinCreate(false);	
					fragment.showPinMessage(R.string.change_pin, R.string.pin_changed, 287454021);
					// finish the activity on click
					break;
				default:
					fragment.showPinMessage(R.string.error_generic_title, R.string.pin_failed, 0);
			}
		}
	}
}
