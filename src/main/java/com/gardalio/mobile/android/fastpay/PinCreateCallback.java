/*
 * Handles the server reply to a first PIN creation. On error code 0 it tracks the event, marks the
 * PIN as created, stores timeout setting 3 and shows a message with action 287454020, which
 * PinCreateFragment.onPositiveClick turns into opening home and finishing. Any other code, or no
 * response, shows a generic failure with action 0.
 */
package com.gardalio.mobile.android.fastpay;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.service.ServiceResponse;
import com.gardalio.mobile.android.tracking.Tracker;

class PinCreateCallback implements com.gardalio.mobile.android.interfaces.ResponseListener<ServiceResponse> {
	final PinCreateFragment fragment;

	PinCreateCallback(PinCreateFragment pinCreateFragment) {
		this.fragment = pinCreateFragment;
	}

	@Override
	public void onResponse(ServiceResponse response) {
		if (response != null) {
			switch (response.getError().getCode()) {
				case 0:  
					// send them home
					Tracker.getInstance().trackPinCreate(true);	
					WSApplication.getInstance().setPinCreated(true);
					// The value is a position in PinTimeoutFragment's timeout list, so 3 checks
					// its fourth entry.
					WSApplication.getInstance().setPinTimeoutDelay(3);
					fragment.showPinMessage(R.string.master_pin_created, R.string.partner_pin_created, 287454020);
					break;
				default:
					fragment.showPinMessage(R.string.error_generic_title, R.string.pin_failed, 0);
			}
		}
		else {
			// no response
			fragment.showPinMessage(R.string.error_generic_title, R.string.pin_failed, 0);
		}
	}
}
