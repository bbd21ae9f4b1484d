package com.gardalio.mobile.android.models;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.interfaces.KeyListener;
import com.gardalio.mobile.android.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides support for a PIN pad type interface. It does this by
 * assigning click listeners to the child view elements which correspond to a
 * keypad.
 * 
 * This class, in addition to setting up these listeners, maintains a list of
 * callbacks for notification of keypad events, making it possible to untangle
 * the view logic from whatever it is implementing the logic driven by the
 * PIN pad.
 * 
 */
@SuppressLint("UseSparseArrays")
public class PinPad implements View.OnClickListener {

	// Maintain an internal map of button IDs to labels
	private static final Map<Integer, String> BUTTON_LABELS;
	static {
		// Shared by all instances. Only these ids get a listener, and onClick ignores any other
		// view.
		BUTTON_LABELS = new HashMap<Integer, String>();
		BUTTON_LABELS.put(R.id.button0, "0");
		BUTTON_LABELS.put(R.id.button1, "1");
		BUTTON_LABELS.put(R.id.button2, "2");
		BUTTON_LABELS.put(R.id.button3, "3");
		BUTTON_LABELS.put(R.id.button4, "4");
		BUTTON_LABELS.put(R.id.button5, "5");
		BUTTON_LABELS.put(R.id.button6, "6");
		BUTTON_LABELS.put(R.id.button7, "7");
		BUTTON_LABELS.put(R.id.button8, "8");
		BUTTON_LABELS.put(R.id.button9, "9");
		BUTTON_LABELS.put(R.id.button_clear, "Clear");
		BUTTON_LABELS.put(R.id.button_del, "Del");
	}
	
	// List of registered listeners
	private ArrayList<KeyListener> listeners = new ArrayList<KeyListener>();


	/**
	 * Create a new PinPad, given the layout containing the PIN pad input
	 * "keys".
	 * 
	 * @param layout
	 *            View that contains the "keys"
	 */
	public PinPad(View layout) {
		// Every id in the map must resolve to an ImageButton in layout, or the cast or the
		// listener call fails.
		for (Integer id : BUTTON_LABELS.keySet()) {
			((ImageButton) layout.findViewById(id)).setOnClickListener(this);
		}
	}

	/**
	 * @param view
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		int buttonId = view.getId();
		
		// Check the button ID belongs to this PIN pad instance
		boolean isMyButton = false;
		// Clicks from views outside the map are dropped here.
		for (int id: BUTTON_LABELS.keySet()) {
			if (id == buttonId) {
				isMyButton = true;
				break;
			}
		}
		
		// Dispatch the event
		if (isMyButton) {
			// Clear and Del are caught first, so dispatchLabel only ever sees the single-character
			// digit labels.
			switch (buttonId) {
			case R.id.button_del:
				notifyDelete();
				break;
			case R.id.button_clear:
				notifyClear();
				break;
			default:
				dispatchLabel(view);
				break;
			}
		}
	}
	
	private void dispatchLabel(View button) {
		String label = BUTTON_LABELS.get(button.getId());
		if (label != null) {
			notifyDigit(label.charAt(0));
		}
	}
	
	/**
	 * Handles a hardware key event. Returns false for keys that are ignored
	 * or handled by the PIN pad, true for all others.
	 */
	public boolean onKeyEvent(KeyEvent event, View view) {
		AppLog.logDebug("PinPad :"+Integer.toString(event.getKeyCode()));
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_ENDCALL:
			return false;
		case KeyEvent.KEYCODE_DPAD_CENTER: //ok
		case KeyEvent.KEYCODE_ENTER: //ok
			// Enter and D-pad center act as a click on the given view. That view must be one of
			// the pad buttons for anything to happen.
			onClick(view);
			return false;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return false;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_POWER:
		case KeyEvent.KEYCODE_CAMERA:
			return false;
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			return false;
			
		}
		
		// Any key not listed above, including the digit keys, returns true.
		return true;
	}

	/**
	 * Adds a listener for PIN pad "keypress" events.
	 * 
	 * @param listener
	 *            Event listener
	 */
	public void addListener(KeyListener listener) {
		// There is no duplicate check, so a listener added twice gets every event twice. Listeners
		// are called in the order they were added.
		listeners.add(listener);
	}

	private void notifyDelete() {
		for (KeyListener listener : listeners) {
			listener.onClear();
		}
	}

	private void notifyClear() {
		for (KeyListener listener : listeners) {
			listener.onDone();
		}
	}

	private void notifyDigit(char charTyped) {
		for (KeyListener listener : listeners) {
			listener.onCharTyped(charTyped);
		}
	}
}
