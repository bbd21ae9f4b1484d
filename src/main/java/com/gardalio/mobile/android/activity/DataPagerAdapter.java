/*
 * Supplies a ViewPager with one DemoImageFragment per list item. The item's value becomes the
 * "DATA" argument, which the fragment reads as the image to show.
 */
package com.gardalio.mobile.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class DataPagerAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private List<?> items;

	public DataPagerAdapter(Context context, FragmentManager fm, List<?> items) {
		super(fm);
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so the page count follows its current size.
		return items.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Each call builds a new fragment. The state-saving base adapter decides when pages are
		// created and destroyed.
		Fragment fragment = DemoImageFragment.instantiate(context, DemoImageFragment.class.getName());
		Bundle args = new Bundle();
		// Each item's toString() must parse as an int, such as "2130837504". Otherwise
		// Integer.parseInt throws NumberFormatException.
		args.putInt("DATA", Integer.parseInt(items.get(position).toString()));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

}
