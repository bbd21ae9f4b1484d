/*
 * Settings screen with two rows, master PIN and remember-PIN timeout, each starting a PIN prompt
 * through its click listener. The prompt's outcome returns in onActivityResult, which posts
 * ApplyPinResultTask to create the PIN or ShowOptionChoicesTask to open PinTimeoutFragment. The
 * remember-PIN row shows a label derived from the application's stored timeout delay, set when the
 * view is created and again on every resume.
 */
package com.gardalio.mobile.android.fastpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.activity.WSActivity;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.DeviceUtils;

import java.util.Locale;

/**
 * Settings Fragment
 * 
 * Shows the master PIN and remember-PIN options.
 */
public class SettingsFragment extends ChildStackFragment
{
    /**
     * Request codes matched in onActivityResult; MasterPinClickListener and RememberPinClickListener
     * start the PIN prompt with them.
     */
    static final int COMPLETE_PIN_CREATION = 1;
    static final int PIN_TIMEOUT_SET = 2;
	
	public SettingsFragment()
	{
		AppLog.logDebug(getClass().getSimpleName() + " Created");
	}
	
    @Override
    protected String getTrackingName() {
    	return "Settings";
    }

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle state){

		// The action bar can be absent, so the title is only set when one exists.
		if (((WSActivity) getActivity()).getSupportActionBar() != null) {
			((WSActivity) getActivity()).getSupportActionBar().setTitle(R.string.options);
		}
		View root = inf.inflate(R.layout.setting_activity_fragment, null);
		// Uppercases the security message using the device's default locale.
		uppercaseText(root.findViewById(R.id.security_details_message));
		TextView pinValue = (TextView)root.findViewById(R.id.settings_remember_pin_value);
		pinValue.setText(getRememberPinLabel());
		root.findViewById(R.id.settings_master_pin_layout).setOnClickListener(new MasterPinClickListener(this));
		root.findViewById(R.id.settings_remember_pin_layout).setOnClickListener(new RememberPinClickListener(this));
		return root;
	}

	/**
	 * Does nothing for a null view; any non-null view must be a TextView or the cast throws.
	 */
	private void uppercaseText (View view) {
		if (view != null) {
			TextView text = (TextView)view;
			text.setText(text.getText().toString().toUpperCase(Locale.getDefault()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the timeout on every resume, so a value changed while this screen was hidden
		// appears when it returns.
		TextView pinValue = (TextView)getView().findViewById(R.id.settings_remember_pin_value);
		if(pinValue != null)
			pinValue.setText(getRememberPinLabel());
	}
	
	@Override
	public void onActivityResult(int requestCode, int result, Intent data) {
		// Other request codes, and any result other than RESULT_OK, are ignored.
		if(requestCode == COMPLETE_PIN_CREATION &&
		    result == Activity.RESULT_OK) {
			// Both tasks go through a Handler on the current thread's looper, running 50 ms later
			// instead of inside this callback.
			new Handler().postDelayed(new ApplyPinResultTask(this, data), 50);
		} else if(requestCode == PIN_TIMEOUT_SET &&
			    result == Activity.RESULT_OK) {
				new Handler().postDelayed(new ShowOptionChoicesTask(this), 50);
		}
	}
	
	@Override
	public void onPositiveClick(int dialogId, Bundle extras) {
	}

	@Override
	public void onNegativeClick(int dialogId, Bundle extras) {
	}

	@Override
	public void onNeutralClick(int dialogId, Bundle extras) {
	}

	@Override
	public void onCancelled(int dialogId, Bundle extras) {
	}

	/**
	 * Opens PinTimeoutFragment in place of this fragment under the tag "OptionChoicesFragment";
	 * phones get the animated replacement and tablets the plain one.
	 */
	final void showOptionChoices() {
		Fragment pinTimeoutFragment = PinTimeoutFragment.instantiate(getSherlockActivity(), PinTimeoutFragment.class.getName());
		if(!DeviceUtils.isTablet(getActivity().getApplicationContext())) {
			((WSActivity)getSherlockActivity()).replaceFragmentAnimated(SettingsFragment.this, pinTimeoutFragment, "OptionChoicesFragment");
		} else {
			((WSActivity)getSherlockActivity()).replaceFragment(SettingsFragment.this, pinTimeoutFragment, "OptionChoicesFragment");
		}
	}

	/**
	 * Maps the stored delay to a string resource: 1 to five_minutes, 2 to ten_minutes, 3 to
	 * fifteen_minutes, 4 to therty_minutes, and any other value, such as 0 or 7, to always_ask.
	 */
	private int getRememberPinLabel () {
		int label = R.string.always_ask;
		int delay = WSApplication.getInstance().getPinTimeoutDelay();
		switch (delay) {
			case 1:
				label = R.string.five_minutes;
				break;
			case 2:
				label = R.string.ten_minutes;
				break;
			case 3:
				label = R.string.fifteen_minutes;
				break;
			case 4:
				label = R.string.therty_minutes;
				break;
		}
		return label;
	}
}
