package com.gardalio.mobile.android.views;

import android.view.View;

/**
 * Told after each layout pass of a {@link WSCompatHorizontalScrollView}.
 */
public interface ScrollLayoutListener {
	/**
	 * v is the scroll view that was just laid out.
	 */
	public void onLayout(View v);
}
