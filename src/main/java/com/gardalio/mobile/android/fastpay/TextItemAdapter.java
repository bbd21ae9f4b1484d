/*
 * Backs a list with the devices list of a SyncDeviceListFragment, showing each item's name in a
 * large bold black TextView. Count and items are read from that list on every call rather than
 * copied, so changes show once the list view redraws.
 */
package com.gardalio.mobile.android.fastpay;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.items.BrowseItem;

class TextItemAdapter extends android.widget.BaseAdapter {
	SyncDeviceListFragment fragment;
	
	TextItemAdapter(SyncDeviceListFragment syncDeviceListFragment) {
		fragment = syncDeviceListFragment;
	}

	@Override
	public int getCount() {
		return fragment.devices.size();
	}
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	/**
	 * Casts each entry to BrowseItem, so the devices list must hold only BrowseItem values.
	 */
	public BrowseItem getItemAt(int position) {
		return (BrowseItem) fragment.devices.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView forRet;
		// A recycled view already carries the size, padding, bold face, color and background set
		// below, so only its text is reset.
		if(convertView != null) {
			forRet = (TextView) convertView;
		} else {
			forRet = new TextView(fragment.getActivity());
			forRet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			int padding = fragment.getResources().getDimensionPixelSize(R.dimen.padding_medium); 
			forRet.setPadding(padding, padding, padding, padding);
			forRet.setTypeface(null, Typeface.BOLD);
			forRet.setTextColor(Color.BLACK);
			forRet.setBackgroundResource(R.drawable.bg_sync_device);
		}
		forRet.setText(getItemAt(position).getName());
		return forRet;
	}
}
