/*
 * Inflates the layout named by the "layoutId" argument and makes the whole page clickable. A tap
 * moves the intro pager to the next page.
 */
package com.gardalio.mobile.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class IntroPageFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the root layout parameters of that layout
		// are not applied against the pager container.
		View rootView = inflater.inflate(getArguments().getInt("layoutId"), null, false);
		rootView.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Goes through the static pager on IntroActivity, which must be set before any page is
		// tapped.
		IntroActivity.pager.setCurrentItem(IntroActivity.pager.getCurrentItem() + 1);
	}

}
