/*
 * Shows a block of text that toggles between a long form and a short form. Expanded, the long text
 * shows in up to 10 lines with a clickable "less" link under it. Collapsed, the short text shows
 * in one line with a "more" link beside it. Initial texts and startCollapsed come from XML
 * attributes, and a Spannable text set through the setters is shown in place of the plain string.
 * toggle switches the form and tells every LoadingListener the new expanded state.
 */
package com.gardalio.mobile.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.Styleables;
import com.gardalio.mobile.android.interfaces.LoadingListener;

import java.util.ArrayList;

public class ExpandingTextView extends LinearLayout 
	implements View.OnClickListener {

	/**
	 * When set, the span versions win over the plain strings for both display and the getters.
	 */
	private SpannableString longTextSpan;
	private SpannableString shortTextSpan;
	
	private String longText;
	private String shortText;
	private TextView contentView;
	private TextView toggleView;
	/**
	 * True while the long text shows; the constructor collapses the view when startCollapsed is set.
	 */
	private boolean expanded = true;
	private boolean startCollapsed = false;
	private ArrayList<LoadingListener> listeners = new ArrayList<LoadingListener>();
	private Context context;
	
	public ExpandingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		
		// Attributes are read before the child views exist; the setters only store text, so
		// nothing is shown until showExpanded runs.
		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ExpandingTextView);
		startCollapsed = a.getBoolean(R.styleable.ExpandingTextView_startCollapsed, false);
		setLongText(a.getString(R.styleable.ExpandingTextView_longText));
		setShortText(a.getString(R.styleable.ExpandingTextView_shortText));
		a.recycle();
		
		contentView = new TextView(context);
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		contentView.setTextSize(15);
		
		toggleView = new TextView(context);
		toggleView.setMovementMethod(LinkMovementMethod.getInstance());
		toggleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
		toggleView.setTextSize(20);
		
		addView(contentView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		addView(toggleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// showExpanded always runs first, so the divider is added only for views that start
		// expanded, and collapsed views switch straight afterwards.
		showExpanded();
		
		if(!startCollapsed)
			addDivider();
		else
			showCollapsed();
	}

	private SpannableString makeClickable(CharSequence text, View.OnClickListener l) {
		// The span covers the whole text, from 0 to its length, so a tap anywhere on the link text
		// counts.
		SpannableString s = new SpannableString(text);
		s.setSpan(new ExpandingTextSpan(this, l), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return s;
	}
	
	@Override
	public void onClick(View v) {
		toggle();
	}
	
	public void toggle() {
		
		if(expanded)
			showCollapsed();
		else
			showExpanded();
		
		// Listeners receive the state after the switch: true after expanding, false after
		// collapsing.
		for(LoadingListener l : listeners)
			l.setLoading(expanded);
	}
	
	public void showExpanded() {
		
		// Vertical orientation puts the link under the text.
		setOrientation(VERTICAL);
		contentView.setMaxLines(10);
		
		if(longTextSpan == null)
			contentView.setText(longText);
		else 
			contentView.setText(longTextSpan);
		
		toggleView.setText(makeClickable(context.getString(R.string.less), this));
		
		expanded = true;
	}
	
	public void showCollapsed() {
		
		// Horizontal orientation puts the one-line short text and the link side by side.
		setOrientation(HORIZONTAL);
		contentView.setMaxLines(1);
		
		if(shortTextSpan == null)
			contentView.setText(shortText);
		else 
			contentView.setText(shortTextSpan);
		
		toggleView.setText(makeClickable(context.getString(R.string.more), this));
		expanded = false;
	}
	
	public void setLongText(String longText) {
		
		// These setters only store the text; the display changes on the next showExpanded,
		// showCollapsed or toggle.
		this.longText = longText;
	}
	
	public void setShortText(String shortText) {
		
		this.shortText = shortText;
	}
	
	public void setLongText(SpannableString longText) {
		
		this.longTextSpan = longText;
	}
	
	public void setShortText(SpannableString shortText) {
	
		this.shortTextSpan = shortText;
	}
	
	public String getLongText() {
		
		// toString drops the span's styling and returns just its characters.
		return (longTextSpan == null) ? longText : longTextSpan.toString();
	}
	
	public String getShortText() {
		
		return (shortTextSpan == null) ? shortText : shortTextSpan.toString();
	}
	
	public String getCurrentText() {
		
		return expanded ? getLongText() : getShortText();
	}
	
	private void addDivider() {
		
		View dividerView = new View(context);
		dividerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		((LayoutParams)dividerView.getLayoutParams()).setMargins(0, 20, 0, 20);
		dividerView.setBackgroundColor(Color.rgb(51, 51, 51));
		addView(dividerView);
	}
	
	public void addExpandListener(LoadingListener l) {
		listeners.add(l);
	}
}
