/*
 * Horizontal row of eight image slots that shows digits one at a time, or a run of star images for
 * a given count. The count field holds how many leading slots are filled. appendChar writes a
 * digit image into slot count and advances it, deleteLast clears the last filled slot, and
 * clearAll empties all filled slots. Changes to count are reported to every registered
 * ProgressListener through notifyListeners.
 */
package com.gardalio.mobile.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.interfaces.ProgressListener;

import java.util.ArrayList;

/*
 * Shows a box with up to 8 boxes stacked horizontally in a line.
 */
public class PinBoxView extends LinearLayout {
	

    /**
     * The array length of eight is the cap that appendChar checks.
     */
    private ImageView[] slots = new ImageView[8];
    /**
     * Number of filled slots, starting from slot 0; appendChar and deleteLast keep it between 0
     * and 8.
     */
    int count = 0;
    private ArrayList<ProgressListener> listeners = new ArrayList<ProgressListener>();

    public PinBoxView(Context context, AttributeSet set) {
        super(context, set);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Each slot wraps its content width and fills the row height, and all slots share this one
        // params object.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new ImageView(context);
            slots[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            //set the image view in the container with some padding
            slots[i].setPadding(0,5,0,5);
            addView(slots[i], lp);            
        }       
    }
    
    

    public void setChars(char[] passwordArray) {
    	
    }
    
    /**
     * Replaces what is shown with count star images, e.g. 4 fills slots 0 to 3. Listeners hear 0
     * from clearAll and then the new count. The value is not range-checked, so it must be 0 to 8
     * because fillStars reads slots 0 to count - 1.
     */
    public void setChars(int count) {
        clearAll();
        this.count = count;
        fillStars();
        notifyListeners();
}
   

    /**
     * Sets the star image on slots 0 to count - 1, without changing count or notifying listeners.
     */
    public void fillStars() {
       for (int i = 0; i < count; i++) {
            slots[i].setImageResource(R.drawable.black_star);
        }
    }

    public void appendChar(char c) {
        // Once all eight slots are filled, further characters are ignored and listeners are not
        // notified.
        if (count < slots.length) {
            switch (c) {
                case '0':
                    slots[count].setImageResource(R.drawable.black_zero);
                    break;

                case '1':
                    slots[count].setImageResource(R.drawable.black_one);
                    break;

                case '2':
                    slots[count].setImageResource(R.drawable.black_two);
                    break;

                case '3':
                    slots[count].setImageResource(R.drawable.black_three);
                    break;

                case '4':
                    slots[count].setImageResource(R.drawable.black_four);
                    break;

                case '5':
                    slots[count].setImageResource(R.drawable.black_five);
                    break;

                case '6':
                    slots[count].setImageResource(R.drawable.black_six);
                    break;

                case '7':
                    slots[count].setImageResource(R.drawable.black_seven);
                    break;

                case '8':
                    slots[count].setImageResource(R.drawable.black_eight);
                    break;

                case '9':
                    slots[count].setImageResource(R.drawable.black_nine);
                    break;

            }
            // A character outside '0' to '9' sets no image, but it still takes a slot and advances
            // count, so that slot keeps its current image.
            count++;
            notifyListeners();
        }
    }

    public void deleteLast() {
        if (count > 0) {
            count--;
            // Resource id 0 clears the slot's image. The count is decremented first, so
            // slots[count] is the last filled slot, e.g. with 3 filled it clears slot 2.
            slots[count].setImageResource(0);
            notifyListeners();
        }
    }

    public void clearAll() {
        for (int i = 0; i < count; i++) {
            slots[i].setImageResource(0);
        }
        count = 0;
        // Listeners hear 0 even when no slot was filled.
        notifyListeners();
    }

    public void notifyListeners() {
        for (ProgressListener l : listeners) {
            // Passes the number of filled slots, e.g. 3 after three appendChar calls on an empty
            // row.
            l.onProgress(count);
        }
    }

    public void addListener(ProgressListener pl) {
        // Duplicates are not filtered, so a listener added twice is called twice for each change.
        listeners.add(pl);
    }
}
