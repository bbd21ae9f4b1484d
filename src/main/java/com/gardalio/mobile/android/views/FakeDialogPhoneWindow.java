/*
 * Makes a LinearLayout size itself like a dialog window from the theme's windowMinWidthMajor and
 * windowMinWidthMinor values. onMeasure first measures normally, then picks one value by screen
 * orientation and turns it into pixels. If that width is smaller than the measured width, it
 * measures again at exactly that width, so the value acts as an upper bound on the layout's width.
 */
package com.gardalio.mobile.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.actionbarsherlock.R;

public class FakeDialogPhoneWindow  extends LinearLayout {

	final TypedValue minWidthMajor = new TypedValue();
	final TypedValue minWidthMinor = new TypedValue();
	
	public FakeDialogPhoneWindow(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SherlockTheme);
		// The major width is used in landscape, the minor width in portrait.
		a.getValue(R.styleable.SherlockTheme_windowMinWidthMajor, minWidthMajor);
		a.getValue(R.styleable.SherlockTheme_windowMinWidthMinor, minWidthMinor);

		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// Orientation comes from the whole display's size, not from the space this view is given.
		final boolean isPortrait = metrics.widthPixels < metrics.heightPixels;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int w = getMeasuredWidth();

		boolean measure = false;

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);

		// measure again with the themed fixed width when it is narrower
		TypedValue tv = isPortrait ? minWidthMinor : minWidthMajor;
		if (tv.type != TypedValue.TYPE_NULL) 
		{
		    final int min;
		    // A dimension converts through the display metrics; a fraction scales the screen
		    // width, so 65% on a 1080-pixel screen gives 702; any other type gives 0, which is
		    // below every positive measured width.
		    if (tv.type == TypedValue.TYPE_DIMENSION) 
		    	min = (int)tv.getDimension(metrics);
		    else if (tv.type == TypedValue.TYPE_FRACTION) 
		    	min = (int)tv.getFraction(metrics.widthPixels, metrics.widthPixels);
		    else 
		    	min = 0;

		    if (min < w) 
		    {
		    	measure = true;
		    	widthMeasureSpec = MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY);
		    }
		}
		

		if (measure) 
		{
			
		    // A second measure pass replaces the first result and lays the children out at the
		    // narrower exact width.
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
