/*
 * Lays out one tab as a row of icon, single-line title and close button. A close-button click is
 * reported to every TabCloseListener with the index stored in the tab, not its current position,
 * so the owner must keep that index current with setIndex. Title clicks go to whatever listener
 * setOnTabClickedListener installs, and clickTitle fires that listener in code. setSelected swaps
 * the background and close images between the on and off drawables.
 */
package com.gardalio.mobile.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;

import java.util.ArrayList;

public class BrowserTabView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * The value passed to close listeners; set at construction and changed only by setIndex.
	 */
	private int index;
	private ImageView iconView;
	private TextView titleView;
	private ImageButton closeButton;

	private ArrayList<TabCloseListener> listeners = new ArrayList<TabCloseListener>();
	
	private boolean secure = false;

	/**
	 * True once setIcon gave the tab its icon; a favicon is loaded straight into getIconView().
	 */
	private boolean fixedIcon = false;
	
	/**
	 * This constructor builds no child views, so methods that touch the icon, title or close
	 * button need the two-argument constructor.
	 */
	public BrowserTabView(Context context) {
		super(context);
	}

	public BrowserTabView(Context context, int index) {
		super(context);
		
		this.index = index;
		
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.tab_on);
		
		iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iconView.setPadding(10, 0, 0, 0);

		titleView = new TextView(context);		
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextSize(20);
		titleView.setPadding(10, 5, 10, 5);
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleView.setSingleLine();
		titleView.setText(R.string.loading);

		closeButton = new ImageButton(context);
		closeButton.setImageResource(R.drawable.tab_on_close_x);
		closeButton.setScaleType(ImageView.ScaleType.CENTER);
		closeButton.setBackgroundColor(0xFFFFFF);
		closeButton.setOnClickListener(this);
		
		int size = getResources().getDimensionPixelSize(R.dimen.tab_fav_icon);	
		
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(size, size);
		params1.gravity = Gravity.CENTER_VERTICAL;
		addView(iconView, params1);
		
		// Fixed 200-pixel title width; long titles stay on one line and are cut with marquee
		// ellipsizing.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.CENTER_VERTICAL;
		addView(titleView, params2);
		
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.gravity = Gravity.CENTER_VERTICAL;
		addView(closeButton, params3);
		
	}
	
	
	@Override
	public void setSelected(boolean selected) {
		// super keeps the View's selected state in step with the drawables chosen below.
		super.setSelected(selected);
		
		if(selected) {
			setBackgroundResource(R.drawable.tab_on);
			closeButton.setImageResource(R.drawable.tab_on_close_x);
		} else {
			setBackgroundResource(R.drawable.tab_off);
			closeButton.setImageResource(R.drawable.tab_off_close_x);
		}
	}
	
	@Override
	public void onClick(View v) {		
		// Only the close button has this view as its click listener, so every click here is a
		// close request.
		for(TabCloseListener l : listeners) {
			l.onTabClosed(index);
		}
	}
	
	public void clickTitle() {
		// performClick runs the title's click listener without a touch, so code can select a tab
		// the same way a tap does.
		titleView.performClick();
	}
	
	public void setOnTabClickedListener(View.OnClickListener l) {
		titleView.setOnClickListener(new ViewClickDelegate(this, l));
	}
	
	public void setCloseButtonEnabled(boolean enabled) {
		closeButton.setEnabled(enabled);

		// GONE also frees the button's width in the row.
		if(enabled)
			closeButton.setVisibility(View.VISIBLE);
		else
			closeButton.setVisibility(View.GONE);		
	}

	public void setText(String text) {
		titleView.setText(text);
	}
	
	public void setText(int rid) {
		titleView.setText(rid);
	}
	
	protected TextView getTitleView() {
		return titleView;
	}
	
	public void setIcon(int res) {
		iconView.setImageResource(res);
		fixedIcon = true;
	}
	
	public void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
		fixedIcon = true;
	}
	
	public ImageView getIconView() {
		return iconView;
	}

	public boolean hasFixedIcon() {
		return fixedIcon;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public boolean isSecure() {
		return secure;
	}
	
	public void setSecure(boolean s) {
		secure = s;
	}
	
	public void addCloseListener(TabCloseListener l) {
		listeners.add(l);
	}
}
