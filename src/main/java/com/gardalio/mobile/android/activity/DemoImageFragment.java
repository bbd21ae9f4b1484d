/*
 * Shows one full-width image whose drawable resource id comes from the int "DATA" argument. Its
 * close control finishes the hosting activity.
 */
package com.gardalio.mobile.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.aol.mobile.onepoint.R;

public class DemoImageFragment extends SherlockFragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.cc_demo_view, container, false);

		// Arguments must have been set, as DataPagerAdapter does, or getArguments() is null here.
		int data = getArguments().getInt("DATA");

		ImageView image = (ImageView)rootView.findViewById(R.id.demo_image);
		image.setImageResource(data);
		// Lets the ImageView resize its bounds to keep the drawable's aspect ratio.
		image.setAdjustViewBounds(true);
		
		// close
		rootView.findViewById(R.id.close).setOnClickListener(this);
		
		return rootView;
	}
	@Override
	public void onClick(View v) {
		// just quit the activity
		getSherlockActivity().finish();
	}
}
