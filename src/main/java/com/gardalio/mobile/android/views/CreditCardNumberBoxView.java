/*
 * Shows a card number as a scrolling row of 19 image slots, one drawable per digit. appendDigit
 * fills the slot at position and, for a known card type, fills the following slot with a dash
 * after some groups. deleteDigit and clearDigits move position back and blank slots. setChars
 * rebuilds the whole row from a char array. Each change reports position to every
 * ProgressListener, and setCardType must be called before digits are appended for dashes to
 * appear.
 */
package com.gardalio.mobile.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.interfaces.Flagged;
import com.gardalio.mobile.android.interfaces.ProgressListener;

import java.util.ArrayList;

public class CreditCardNumberBoxView extends HorizontalScrollView
	implements Flagged {
	
	/**
	 * 19 slots hold 16 digits plus three dash slots in the four-groups-of-four layout.
	 */
	private ImageView[] digitViews = new ImageView[19];
	/**
	 * Next free slot; it counts dash slots too, so listeners receive slots used rather than digits
	 * typed.
	 */
	private int position = 0;
	private int maxLength;
	private LinearLayout digitContainer;
	private ArrayList<ProgressListener> listeners = new ArrayList<ProgressListener>();
	private String cardType;
		
	public CreditCardNumberBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The limit starts at all 19 slots until setMaxLength changes it.
		maxLength = digitViews.length;
		setBackgroundResource(R.drawable.pin_entry_active);
		setHorizontalScrollBarEnabled(false);
		
		digitContainer = new LinearLayout(context);
		addView(digitContainer);
		digitContainer.setOrientation(LinearLayout.HORIZONTAL);		
		digitContainer.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		
		for(int i = 0; i < digitViews.length; i++) {
			digitViews[i] = new ImageView(context);
			digitViews[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			digitViews[i].setPadding(0, 5, 0, 5);
			digitContainer.addView(digitViews[i], params);
		}
	}
	
	public void setCardType(String type) {
		cardType = type;			
	}
		
	@Override
	public void onInputComplete() {
	}
	
	@Override
	public void deleteDigit() {
		if(position > 0) {
			--position;
			// After four Visa digits position is 5; deleting drops it to 4, finds the dash there,
			// clears it and drops to 3, leaving three digits.
			digitViews[position].setImageResource(0);
			
			// a removed dash takes the digit before it along
			if(digitViews[position].getTag() != null && digitViews[position].getTag().equals("dash")) {
				digitViews[position].setTag(null);
				--position;
				digitViews[position].setImageResource(0);
			}
			
			notifyListeners();
		}
	}
	
	@Override
	public void clearDigits() {
		// Only slots up to position are cleared, their dash tags with them.
		for(int x = 0; x < position; x++) {
			digitViews[x].setImageResource(0);
			digitViews[x].setTag(null);
		}
		
		position = 0;
		notifyListeners();		
	}
		
	@Override
	public void notifyListeners() {
		for(ProgressListener l : listeners) {
			l.onProgress(position);
		}
	}

	@Override
	public void addListener(ProgressListener l) {
		listeners.add(l);
	}

	@Override
	public void setChars(int chars) {
	}

	@Override
	public void setChars(char[] chars) {
		// The old content is cleared first, so the array replaces the row rather than appending to
		// it.
		clearDigits();
		
		for(char c : chars) {
			// Zero chars are skipped and take no slot.
			if(c == '\0')
				continue;
			
			appendDigit(c);
		}
		
		onInputComplete();
		
		notifyListeners();
	}

	@Override
	public void setMaxLength(int maxLength) {
		// a length of 16 is ignored
		if (maxLength != 16)
			this.maxLength = maxLength;
	}

	public void appendDigit(char digit) {
		// A non-digit char still takes a slot and advances position, but sets no image.
		if(position < maxLength) {
			switch(digit) {
				case '0':
					digitViews[position].setImageResource(R.drawable.black_zero);
					break;
				case '1':
					digitViews[position].setImageResource(R.drawable.black_one);
					break;
				case '2':
					digitViews[position].setImageResource(R.drawable.black_two);
					break;
				case '3':
					digitViews[position].setImageResource(R.drawable.black_three);
					break;
				case '4':
					digitViews[position].setImageResource(R.drawable.black_four);
					break;
				case '5':
					digitViews[position].setImageResource(R.drawable.black_five);
					break;
				case '6':
					digitViews[position].setImageResource(R.drawable.black_six);
					break;
				case '7':
					digitViews[position].setImageResource(R.drawable.black_seven);
					break;
				case '8':
					digitViews[position].setImageResource(R.drawable.black_eight);
					break;
				case '9':
					digitViews[position].setImageResource(R.drawable.black_nine);
					break;
				default:
					break;
			}
			
			++position;
			
			// insert a dash between the digit groups of the card type
			if(cardType != null && (cardType.equalsIgnoreCase("Visa") || cardType.equals("Select Card Type"))) {				
				// Dashes in slots 4, 9 and 14 give four groups of four, so the sixteenth digit
				// lands in slot 18, the last slot.
				if(position == 4 || position == 9 || position == 14 ) {
					digitViews[position].setImageResource(R.drawable.black_dash);
					digitViews[position].setTag("dash");					
					++position;
				}
			}
			else if(cardType != null && cardType.equalsIgnoreCase("MasterCard")) {
				if(position == 4 || position == 9 || position == 14 ) {
					digitViews[position].setImageResource(R.drawable.black_dash);
					digitViews[position].setTag("dash");
					++position;
				}
			}
			else if(cardType != null && cardType.equalsIgnoreCase("American Express")) {
				// Dashes in slots 4 and 11 leave six digits in slots 5 to 10, so a 15-digit number
				// ends in slot 16.
				if(position == 4 || position == 11) {
					digitViews[position].setImageResource(R.drawable.black_dash);
					digitViews[position].setTag("dash");
					++position;
				}
			}
			else if(cardType != null && cardType.equalsIgnoreCase("Discover Card")) {
				if(position == 4 || position == 9 || position == 14 ) {
					digitViews[position].setImageResource(R.drawable.black_dash);
					digitViews[position].setTag("dash");
					++position;
				}
			}
			else if(cardType != null && cardType.equalsIgnoreCase("Diners Club")) {
				if(position == 4 || position == 11) {
					digitViews[position].setImageResource(R.drawable.black_dash);
					digitViews[position].setTag("dash");
					++position;
				}
				
			}
			else if(cardType != null && cardType.equalsIgnoreCase("JCB")) {
				if(position == 4 || position == 9 || position == 14 ) {
					digitViews[position].setImageResource(R.drawable.black_dash);
					digitViews[position].setTag("dash");
					++position;
				}
			}
			
			// The scroll runnable is posted with a 100 ms delay, so it runs after this method
			// returns instead of inside it.
			postDelayed(new ScrollToEndRunnable(this), 100L);
			notifyListeners();			
		}
	}
	
}
