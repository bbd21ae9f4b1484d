/*
 * ViewPager that keeps its own list of page change listeners behind a single internal
 * PageChangeRelay. When its height is wrap_content, it sizes that height to its first child.
 * setOnPageChangeListener adds a listener to the list instead of replacing the current one, and
 * skips a listener whose wrapper is already in the list.
 */
package com.gardalio.mobile.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WSViewPager extends ViewPager {

	List<PageListenerWrapper<OnPageChangeListener>> pageListeners = new ArrayList<PageListenerWrapper<OnPageChangeListener>>();

    public WSViewPager(Context context) {
		this(context, null);
	}

    public WSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installInternalListener();
    }
    public WSViewPager(Context context, AttributeSet attrs,int defStyle) {
        this(context, attrs);
    }
    
    private void installInternalListener(){
    	// Calls super directly, because this class's override would only add the relay to the
    	// list.
    	super.setOnPageChangeListener(new PageChangeRelay(this));
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
    	// own wrapper for extra methods
    	PageListenerWrapper<OnPageChangeListener> plw = new PageListenerWrapper<OnPageChangeListener>(listener);
    	// prevent double registration
    	if(!pageListeners.contains(plw)){
    		pageListeners.add(plw);
    	}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // if according to XML (height == wrap_content) we must manually measure our height
        boolean mustMeasure = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;
        if (mustMeasure) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // child has to be forced to have the same width
                child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                height = child.getMeasuredHeight();
            }
            super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }	
}
