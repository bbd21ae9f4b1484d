/*
 * Stores the tapped row of the PIN timeout list as the timeout delay, and enables the remember
 * switch unless row 0 was chosen.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardalio.mobile.android.WSApplication;

class TimeoutItemClickListener implements AdapterView.OnItemClickListener {
	final PinTimeoutFragment fragment;
	final WSApplication app;
	final ListView lv;

	TimeoutItemClickListener(PinTimeoutFragment pinTimeoutFragment, WSApplication app, ListView lv) {
		this.fragment = pinTimeoutFragment;
		this.app = app;
		this.lv = lv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In single-choice mode the list has already checked the tapped row, so its checked
		// position is what gets stored.
		app.setPinTimeoutDelay(lv.getCheckedItemPosition());
		fragment.setRememberEnabled(position == 0 ? false : true);
	}
}
