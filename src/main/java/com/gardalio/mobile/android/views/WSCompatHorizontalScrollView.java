/*
 * Horizontal scroll view that calls an optional ScrollLayoutListener with itself after each layout
 * pass. This lets the listener adjust scrolling once children have their final positions.
 */
package com.gardalio.mobile.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that notifies a listener after each layout pass.
 */
public class WSCompatHorizontalScrollView extends HorizontalScrollView {

    private ScrollLayoutListener layoutChangeListener;

    public WSCompatHorizontalScrollView(Context context) {
        this(context, null);
    }

    public WSCompatHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyle is ignored.
     */
    public WSCompatHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * Holds one listener at a time, so setting a new one replaces the previous one, and null
     * removes it.
     */
    public void setOnLayoutChangeListener(ScrollLayoutListener listener) {
        layoutChangeListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super.onLayout so the listener sees the new child positions and scroll range.
        if (layoutChangeListener != null) {
            layoutChangeListener.onLayout(this);
        }
    }
}
