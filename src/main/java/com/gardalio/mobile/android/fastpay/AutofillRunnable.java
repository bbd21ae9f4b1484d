package com.gardalio.mobile.android.fastpay;

/**
 * Runnable to perform the autofill once the dialog has been
 * sucessfully completed.
 */

class AutofillRunnable implements Runnable
{
	final FastpayFragment fragment;

	
	AutofillRunnable(FastpayFragment fragment)
	{
		super();
		this.fragment = fragment; 
	}

	@Override
	public void run() {
        fragment.autofill(fragment.selectedCard);
        fragment.showCardDetails();
	}
}
