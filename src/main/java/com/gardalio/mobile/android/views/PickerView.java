/*
 * Builds a vertical up/down picker: an up button, the next value, a divider, the current value, a
 * divider, the previous value and a down button. It either cycles through a text array, wrapping
 * at both ends, or shows plain integers with no bounds. Every change goes through refresh, which
 * redraws the three labels and passes the centre text to the TitleListener when one is set.
 */
package com.gardalio.mobile.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.Styleables;
import com.gardalio.mobile.android.interfaces.TitleListener;

public class PickerView extends LinearLayout implements View.OnClickListener {

	private ImageButton upButton;
	private ImageButton downButton;
	private TextView centerLabel;
	private TextView topLabel;
	private TextView bottomLabel;
	private CharSequence[] items;
	private int value;	
	/**
	 * When true and items is non-null, labels come from the array; otherwise they show value as a
	 * number.
	 */
	private boolean useArray;
	private TitleListener listener;
	
	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		
		upButton = new ImageButton(context);
		upButton.setOnClickListener(this);
		upButton.setId(R.id.upButtonId);
		upButton.setImageResource(R.drawable.date_picker_up_selector);
		upButton.setBackgroundResource(0);
		
		downButton = new ImageButton(context);
		downButton.setOnClickListener(this);
		downButton.setId(R.id.downButtonId);
		downButton.setImageResource(R.drawable.date_picker_down_selector);
		downButton.setBackgroundResource(0);
		
		centerLabel = new TextView(context);
		topLabel = new TextView(context);
		bottomLabel = new TextView(context);

		centerLabel.setTextSize(22);
		topLabel.setTextSize(18);
		topLabel.setTextColor(0xAA5F5F5F);
		bottomLabel.setTextSize(18);
		bottomLabel.setTextColor(0xAA5F5F5F);
		
		View topDivider = new View(context);
		topDivider.setBackgroundResource(R.drawable.button_selector_blue);
		
		View bottomDivider = new View(context);
		bottomDivider.setBackgroundResource(R.drawable.button_selector_blue);
		
		LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 3);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		
		addView(upButton, params);
		addView(topLabel, params);
		addView(topDivider, divParams);
		addView(centerLabel, params);
		addView(bottomDivider, divParams);
		addView(bottomLabel, params);
		addView(downButton, params);
		
		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.PickerView);
		items = a.getTextArray(R.styleable.PickerView_pickerArray);
		value = a.getInt(R.styleable.PickerView_pickerInitial, 0);
		// Array mode is the default, but a missing pickerArray attribute leaves items null, so the
		// picker shows numbers.
		useArray = a.getBoolean(R.styleable.PickerView_pickerUseArray, true);
		a.recycle();
		
		// No listener exists yet, so this first refresh reports no title.
		refresh();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.upButtonId:
				// Up raises value; refresh then wraps it in array mode.
				++value;
				refresh();
				break;
			case R.id.downButtonId:
				--value;
				refresh();
				break;
		}
	}
	
	private void refresh() {
		
		if(!useArray || items == null) {
			// The top label shows value + 1 and the bottom label value - 1, matching the up and
			// down buttons.
			topLabel.setText(""  + (value + 1));
			centerLabel.setText("" + value);
			bottomLabel.setText("" + (value - 1));
		} else {
			
			// wrap around the ends of the array
			if(value >= items.length)
				value = 0;
			
			// The wrap is not modular: with three items, 3 or 5 becomes 0 and -1 or -5 becomes 2,
			// since any value past an end resets to the other end.
			if(value < 0)
				value = items.length - 1;
			
			// The neighbour labels wrap as well: the last item shows the first above it, and the
			// first shows the last below it.
			if(value < items.length - 1)
				topLabel.setText(items[value + 1]);
			else
				topLabel.setText(items[0]);
			
			centerLabel.setText(items[value]);
			
			if(value >= 1)
				bottomLabel.setText(items[value - 1]);
			else
				bottomLabel.setText(items[items.length - 1]);
		}
		
		// The listener hears the centre text on every refresh, including those run by the setters.
		if(listener != null)
			listener.onTitleChanged(centerLabel.getText().toString());
	}
	
	public void setValue(int value) {
		this.value = value;
		refresh();
	}
	
	public void setUseArray(boolean useArray) {
		this.useArray = useArray;
		refresh();
	}
	
	public void setArray(CharSequence[] arr) {
		this.items = arr;
		refresh();
	}
	
	public int getValue() {
		return this.value;
	}
	
	public CharSequence[] getArray() {
		return this.items;
	}
	
	public void setListener(TitleListener l) {
		listener = l;
	}
	
	/**
	 * Only the matching button's enabled state changes; other directions change nothing, and value
	 * itself is never touched here.
	 */
	public void setArrowEnabled(ScrollDirection direction, boolean enabled) {
		
		switch(direction) {
			case DOWN:
				downButton.setEnabled(enabled);
				break;
			case UP:
				upButton.setEnabled(enabled);
				break;
		}
	}
}
