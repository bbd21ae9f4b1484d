/*
 * Feeds IntroActivity's pager by creating an IntroPageFragment for each position. Each fragment
 * carries the intro layout for that position as its "layoutId" argument.
 */
package com.gardalio.mobile.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aol.mobile.onepoint.R;

class IntroPagerAdapter extends FragmentPagerAdapter {
	final IntroActivity activity;

	@Override
	public Fragment getItem(int position) {
		return createPage(position);
	}

	public IntroPagerAdapter(IntroActivity activity,
			android.support.v4.app.FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	// Use layouts to create layout data
	public IntroPageFragment createPage(int num) {
		int layoutId = -1;
		IntroPageFragment pageFrag;
		// Positions 0, 1 and 2 map to the three intro layouts. Any other position keeps -1.
		switch (num) {
		case 0:
			layoutId = R.layout.intro_screen1;
			break;
		case 1:
			layoutId = R.layout.intro_screen2;
			break;
		case 2:
			layoutId = R.layout.intro_screen3;
			break;
		}
		pageFrag = new IntroPageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("layoutId", layoutId);
		pageFrag.setArguments(bundle);
		return pageFrag;
	}

	@Override
	public int getCount() {
		// The page count comes from the activity's dot ids, so it has to agree with the three
		// positions createPage maps.
		return activity.dotIds.length;
	}
}
