package com.gardalio.mobile.android;

import com.aol.mobile.onepoint.R;

/**
 * Attribute sets of the custom views, as declared in res/values/attrs.xml.
 */
public final class Styleables {

	public static final int[] PickerView = R.styleable.PickerView;

	public static final int[] ExpandingTextView = R.styleable.ExpandingTextView;
}
