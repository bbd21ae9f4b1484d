/*
 * Single entry in the vertical tab bar that shows a VerticalTab's icon and, when expanded, its
 * title. The owning bar sets tab and expanded and then calls bind, which copies the icon, content
 * description and title into the inflated views. onMeasure fixes the size from the screen shape.
 * In portrait the entry is only as wide as its icon plus padding and highlight, and the label is
 * hidden. Otherwise it takes the expanded width and shows the label.
 */
package com.gardalio.mobile.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;

/**
 * Simple tab view that will display tabs. No tab group stuff involved here.
 * That's up to the enclosing parent view.
 */
public final class WSVerticalTabBar$TabView extends LinearLayout {
	/**
	 * Must be set before bind runs, because bind reads it without a null check.
	 */
	VerticalTab tab;

	private ImageView icon;

	private TextView label;

	private View highlight;

	/**
	 * Set by the owner before bind, and then kept in step by onMeasure: true unless the screen is
	 * taller than it is wide.
	 */
	boolean expanded;

	public WSVerticalTabBar$TabView(Context context) {
        this(context,null);
    }
    public WSVerticalTabBar$TabView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public WSVerticalTabBar$TabView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs);
        setBackgroundResource(R.drawable.default_selector_black);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.vertical_tab_view,this,true);
        // cache view references
        icon = (ImageView) findViewById(R.id.icon);
        label = (TextView) findViewById(R.id.text1);
        highlight = findViewById(R.id.highlight);
    }

    final void bind() {
        CharSequence tabText = tab.title;
        // Icon ids above 0 are shown. Otherwise the icon is hidden and its drawable cleared, which
        // also drops the icon width from the sum in onMeasure.
        if (tab.iconRes > 0) {

            icon.setImageResource(tab.iconRes);
            icon.setVisibility(View.VISIBLE);
            icon.setContentDescription(tab.getDescription());
        } else {
            icon.setVisibility(View.GONE);
            icon.setImageDrawable(null);
        }
        // The title is set in both branches, but bind never makes the label visible; only
        // onMeasure does that when it switches to expanded.
        if (expanded && label.getVisibility() == View.VISIBLE) {
            // bind label when expanded
            label.setText(tabText);
        } else if (label != null) {
            // hide label
            label.setVisibility(View.GONE);
            label.setText(tabText);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // A square screen is not portrait, so it gets the expanded width.
        boolean portrait = dm.widthPixels < dm.heightPixels;
        int desiredHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        // Reads the highlight width from its last measure pass, which is 0 before the highlight
        // has been measured.
        int highlightWidth = highlight.getMeasuredWidth();
        // icon width + padding plus the highlight on the left
        // ensures perfect icon alignment
        int paddedWidth = (icon.getDrawable() != null ? icon.getDrawable().getIntrinsicWidth() : 0) + icon.getPaddingLeft() + icon.getPaddingRight() + highlightWidth;
        int initialWidth = getResources().getDimensionPixelSize(R.dimen.vertical_tab_expanded_width);
        int desiredWidth = portrait ? paddedWidth : initialWidth;
        int defaultWidth = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
        int defaultHeight = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
        
        // Flips expanded and the label's visibility only when the orientation differs from the
        // last measure, so repeated passes change nothing.
        if (!portrait && !expanded) {
            expanded = true;
            label.setVisibility(View.VISIBLE);

        } else if (portrait && expanded) {
            expanded = false;
            label.setVisibility(View.GONE);
        }
        // Both dimensions are passed as EXACTLY, so the parent's specs are ignored.
        super.onMeasure(defaultWidth, defaultHeight);
    }
}
