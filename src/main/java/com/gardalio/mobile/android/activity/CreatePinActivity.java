/*
 * Shows the PIN creation fragment. When the intent carries an "oldPinKey" character array, the
 * fragment runs in update mode and receives that array. Without a network an error is shown, but
 * the screen stays open. The positive button of dialog 2000 closes it.
 */
package com.gardalio.mobile.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.fastpay.PinCreateFragment;

/**
 *  Activity to show PIN Create/update only 
 * */
public class CreatePinActivity extends WSActivity {
	@Override
	public void onCreateActivity(Bundle savedInstanceState) {
    	this.setContentViewWithTitle(R.layout.fragment_activity_layout, R.string.create_pin);

		char[] oldKey = getIntent().getCharArrayExtra("oldPinKey");
		boolean isUpdatePin = (getIntent().getCharArrayExtra("oldPinKey") != null);
		
		// The fragment is built on every create but is only used when savedInstanceState is null.
		PinCreateFragment frag = PinCreateFragment.newInstance(isUpdatePin, oldKey);

		// Added on the first create only; after recreation the fragment manager restores it.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_container, frag, "PinCreateFragmentTag");
			transaction.commit();
		}
		
		if (!WSApplication.getInstance().isNetworkAvailable()) {
			WSApplication.getInstance().showNoInternetError(this);
		}

	}
  
	@Override
	public void onPositiveClick(int dialogId, Bundle arguments) {
		switch (dialogId) {
		case 2000:
			finish();
			break;
		}
		// super runs for every dialog id, including dialog 2000 after finish has been called.
		super.onPositiveClick(dialogId, arguments);
	}

}
