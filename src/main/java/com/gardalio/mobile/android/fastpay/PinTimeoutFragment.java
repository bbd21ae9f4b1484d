/*
 * Options screen for the PIN timeout: a single-choice list of timeout labels and a footer switch
 * for remembering the PIN across app starts. The stored timeout is the list position itself; it is
 * checked on open and rewritten by TimeoutItemClickListener on each tap. Position 0 disables the
 * switch and its message through setRememberEnabled, and other positions enable them. The switch
 * state goes straight to the application through RememberCheckedListener.
 */
package com.gardalio.mobile.android.fastpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.activity.WSActivity;

public class PinTimeoutFragment extends ChildStackFragment {
	
	private CompoundButton rememberSwitch;
	private View rememberMessage;
	
	@Override
	protected String getTrackingName() {
		return "PIN Timeout Settings";
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (((WSActivity)getActivity()).getSupportActionBar() != null)
			((WSActivity)getActivity()).getSupportActionBar().setTitle(R.string.options);
		
		View v = inflater.inflate(R.layout.setting_remember, null);
		
		ListView lv = (ListView)v.findViewById(R.id.choices_list);
		WSApplication app = (WSApplication)this.getActivity().getApplication();

		View footer = inflater.inflate(R.layout.setting_remember_footer, null, false);
		// The footer is added before setAdapter, which older ListView versions require.
		lv.addFooterView(footer);		
		rememberSwitch = (CompoundButton)footer.findViewById(R.id.compat_check_switch);
		rememberMessage = footer.findViewById(R.id.remember_pin_setting_message);
		
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		String[] labels = getResources().getStringArray(R.array.pin_timeout_display_labels);
		
		lv.setAdapter(new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.setting_choice_layout, R.id.setting_choice_label, labels));
		// set current choice
		lv.setItemChecked(app.getPinTimeoutDelay(), true);
		setRememberEnabled(app.getPinTimeoutDelay() == 0 ? false : true);		
		
		lv.setOnItemClickListener(new TimeoutItemClickListener(this, app, lv));
		rememberSwitch.setOnCheckedChangeListener(new RememberCheckedListener(this, app));
		// The listener is attached first, so if this call changes the switch state, the same
		// stored value is written back.
		rememberSwitch.setChecked(app.isRememberPinAcrossAppStarts());				
		
		return v;
	}
	
	/**
	 * Also called by TimeoutItemClickListener on each tap.
	 */
	void setRememberEnabled(boolean enabled)
	{
		rememberSwitch.setEnabled(enabled);
		rememberMessage.setEnabled(enabled);
	}
	
	@Override
	public void onPositiveClick(int dialogAction, Bundle bundle) {
	}

	@Override
	public void onNegativeClick(int dialogAction, Bundle bundle) {
	}

	@Override
	public void onNeutralClick(int dialogAction, Bundle bundle) {
	}

	@Override
	public void onCancelled(int dialogAction, Bundle bundle) {
	}	
}
