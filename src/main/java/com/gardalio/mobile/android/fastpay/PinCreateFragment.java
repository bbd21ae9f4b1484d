/*
 * Screen for creating a PIN, or for changing it when newInstance gets isEditPin true. Digits from
 * the PinPad arrive through onCharTyped, onClear and onDone and go into one of two fixed
 * eight-slot char arrays, chosen by isCreatingStep; the matching PinBoxView is updated alongside.
 * The listener classes read and write the package-private boxes, the button and isCreatingStep to
 * switch steps and to enable the confirm box and the create button. submitPin sends the PIN
 * through PinManager, and the callback's dialog action comes back in onPositiveClick.
 */
package com.gardalio.mobile.android.fastpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.activity.AbstractHomeActivity;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.interfaces.KeyListener;
import com.gardalio.mobile.android.models.PinPad;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.util.BackgroundTask;
import com.gardalio.mobile.android.views.PinBoxView;

public class PinCreateFragment extends ChildStackFragment implements KeyListener{
	/**
	 * Shared with the listener classes, which enable, select and clear these boxes directly.
	 */
	PinBoxView createPinBox;
	PinBoxView confirmPinBox;
	
	// the pins are only held for the lifetime of this fragment and wiped in onStop
	private char createPin[] = new char[8];
	private char confirmPin[] = new char[8];
	/**
	 * Replaced in onCreateView by the array passed to newInstance; it is sent only when changing a
	 * PIN.
	 */
	private char oldPin[]  = new char[8];
	
	private PinPad keypad;
	
	Button createButton;
	
	/**
	 * The pending star-refill task for each box, kept so that a new digit can cancel the previous
	 * one.
	 */
	private BackgroundTask<Void, Void, Void> createClearTask;
	private BackgroundTask<Void, Void, Void> confirmClearTask;
	
	private boolean isEditing = false;
	/**
	 * true while digits go to the first PIN, false while they go to the confirmation.
	 */
	boolean isCreatingStep = true;
	
	/**
	 * Returned as the tracking name; onCreateView switches it to "Change PIN" in edit mode.
	 */
	private String title = "Create PIN";

	/**
	 * The two values travel as fragment arguments under "isEditPinKey" and "oldPinKey" and are
	 * read back in onCreateView.
	 */
	public static final PinCreateFragment newInstance(boolean isEditPin, char pin[]) {
		PinCreateFragment f = new PinCreateFragment();
		
		Bundle bundle = new Bundle();
        bundle.putBoolean("isEditPinKey", isEditPin);
        bundle.putCharArray("oldPinKey", pin);
        f.setArguments(bundle);
		return f;		
	}

	@Override
	public String getTrackingName() {
		return title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pin_create_activity, null);
		// Arguments are kept with the fragment across recreation, so reading them here also works
		// after a restore.
		isEditing = getArguments().getBoolean("isEditPinKey", false);
		oldPin = getArguments().getCharArray("oldPinKey");
		
		// Titles change only when an action bar exists; edit mode also shows the up arrow.
		if (getSherlockActivity().getSupportActionBar() != null) {
			getSherlockActivity().getSupportActionBar().setTitle(R.string.create_pin);
			if (isEditing) {
				getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSherlockActivity().getSupportActionBar().setTitle(R.string.edit_pin_button);
				title = "Change PIN";
			}
		}
		
		bindViews(v);
		return v;
	}
		
	private void bindViews(View v) {
		createPinBox = (PinBoxView)v.findViewById(R.id.create_pin);
		confirmPinBox = (PinBoxView)v.findViewById(R.id.confirm_pin);
		// The confirm box starts disabled until ConfirmPinLengthListener sees four digits in the
		// create box.
		confirmPinBox.setEnabled(false);
		createPinBox.setSelected(isCreatingStep);
		confirmPinBox.setSelected(!isCreatingStep);
		
		keypad = new PinPad(v);
		keypad.addListener(this);
				
		bindTouchListeners();
		bindPinListeners();
		
		createButton = (Button)v.findViewById(R.id.create_pin_button);
		
		Button cancelButton = (Button)v.findViewById(R.id.cancel);
		TextView message = (TextView)v.findViewById(R.id.create_pin_message);
		if (isEditing) {
			createButton.setText(R.string.save);
			
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(new CancelClickListener(this));
			
			message.setText(R.string.edit_pin_message);
			
			((TextView)v.findViewById(R.id.create_pin_label)).setText(R.string.new_pin);
			((TextView)v.findViewById(R.id.confirm_pin_label)).setText(R.string.confirm_new_pin);
		}
		else {
			// In create mode the cancel button is removed and the create button shrinks to its
			// content with fixed padding, instead of sharing the row by weight.
			cancelButton.setVisibility(View.GONE);
			((LinearLayout.LayoutParams)createButton.getLayoutParams()).weight = 0;
			((LinearLayout.LayoutParams)createButton.getLayoutParams()).width = LinearLayout.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)createButton.getLayoutParams()).setMargins(0, 0, 0, 0);
			createButton.setPadding(60, 15, 60, 15);
			message.setText(R.string.create_pin_message);
		}
		
		// Stays disabled until CreatePinLengthListener finds four or more confirm digits and
		// matching PINs.
		createButton.setEnabled(false);
		createButton.setOnClickListener(new CreateButtonClickListener(this));		
	}
	
	// listener for when a pin is entered for the pinbox
	private void bindPinListeners() {
		// The length listener on the confirm box gates the create button, and the one on the
		// create box gates the confirm box.
		confirmPinBox.addListener(new CreatePinLengthListener(this));
		createPinBox.addListener(new ConfirmPinLengthListener(this));
	}

	// listeners for when the user touches the pin boxes
	private void bindTouchListeners() {
		createPinBox.setOnTouchListener(new CreatePinTouchListener(this));
		confirmPinBox.setOnTouchListener(new ConfirmPinTouchListener(this));
	}

	/**
	 * Shows an error message when the pin is not accepted
	 * @return true if the pin is considered strong, false if not 
	 */
	final boolean validateNewPin() {
		boolean result = false;
		PinValidationResult strength = checkPinStrength();
		
		if (strength == PinValidationResult.PIN_ACCEPTED) {
			result = true;
		}
		else {
			// The failing result's own message is shown with action 0, which onPositiveClick
			// ignores.
			showPinMessage(R.string.error_generic_title, strength.getMessageResId(), 0);
		}
		
		return result;
	}
	
	void showPinMessage(int title, int message, int action) {
		DialogHelper.showMessageWithBundle(getSherlockActivity(), getString(title), getString(message), R.string.ok, 0, 0, 0, false, action, null);
	}
	
	/**
	 * Helper method that calls all the pin strength validation methods and returns the result
	 * @return the first PinValidationResult to fail, or PIN_ACCEPTED if all pass
	 */
	private PinValidationResult checkPinStrength() {
		// Checks run in this order and the first hit wins, so "111" reports PIN_REPEATED rather
		// than PIN_SHORT.
		return this.hasRepeatedDigits() ? PinValidationResult.PIN_REPEATED
				:(this.hasSequentialDigits() ? PinValidationResult.PIN_SEQUENTIAL
						: (this.isTooShort() ? PinValidationResult.PIN_SHORT
								: PinValidationResult.PIN_ACCEPTED));
	}
	

	private boolean isTooShort() {
		// trim drops the '\0' slots (it removes every char up to a space), so the length is the
		// digit count; "123" is too short, "1357" is not.
		return new String(createPin).trim().length() <= 3;
	}
	
	/**
	 * Checks for three ascending or descending digits in a row, and for
	 * three digits going up or down a keypad column (not starting at 0)
	 * @return true if a sequence is found, false otherwise
	 */
	private boolean hasSequentialDigits() {
		boolean result = false;
		// Covers every window of three slots, including those past the digits; there '\0' - '0'
		// gives -48, which never completes a run together with real digits 0 to 9.
		for (int i = 0; i < createPin.length - 2; i++) {
			int digit1 = createPin[i] - '0';
			int digit2 = createPin[i+1] - '0';
			int digit3 = createPin[i+2] - '0';
			
			// Ascending run, e.g. 4,5,6 in "2456".
			if (digit1 == digit2 - 1 && digit1 == digit3 - 2) {
				result = true;
				break;
			}
			else if(digit1 == digit2 + 1 && digit1 == digit3 + 2) {
				result = true;
				break;				
			}
			else if(digit1 != 0 && digit1 == digit2 - 3 && digit1 == digit3 - 6) {
				result = true;
				break;				
			}
			else if(digit1 != 0 && digit1 == digit2 + 3 && digit1 == digit3 + 6) {
				result = true;
				break;
			}			
		}
		return result;
	}
	
	/**
	 * Checks for repeated characters
	 * @return true if the same digit appears three times in a row
	 */
	private boolean hasRepeatedDigits() {
		boolean result = false;
		for (int i = 0; i < createPin.length - 2; i++) {
			char digit1 = createPin[i];
			char digit2 = createPin[i+1];
			char digit3 = createPin[i+2];
			
			// digit1 is compared with the '\0' char, so runs of empty slots do not count; "5553"
			// is caught.
			if (digit1 != 0 && digit1 == digit2 && digit1 == digit3) {
				result = true;
				break;
			}
			
		}
		return result;
	}

	/**
	 * Called when the user touches the create or save button, after the 2nd pin is entered.
	 * Submits the pin if both entries match
	 */
	final boolean submitPin() {
		boolean result = false;
		if (pinsMatch()) {
			if (isEditing) {
				// The change request also sends the old PIN from newInstance; both requests carry
				// the session token guid.
				PinManager.getInstance().sendChangePin(getActivity(), getResources().getString(R.string.loading_please_wait), WSApplication.getInstance().getTokenGuid(), oldPin, createPin,  new PinChangeCallback(this));
			}
			else {
				PinManager.getInstance().sendCreatePin(getActivity(), getResources().getString(R.string.loading_please_wait), WSApplication.getInstance().getTokenGuid(), createPin,  new PinCreateCallback(this));
			}
			// true only means a request was sent; the outcome arrives in PinChangeCallback or
			// PinCreateCallback.
			result = true;
		}
		else {
			showPinMessage(R.string.error_generic_title, R.string.edit_pin_mismatch, 0);
			
			// On mismatch both PINs are wiped and entry restarts at the create step.
			clearAllPins();
			createPinBox.clearAll();
			confirmPinBox.clearAll();
			isCreatingStep = true;
			createPinBox.setSelected(isCreatingStep);
			confirmPinBox.setSelected(!isCreatingStep);
		}
		return result;
	}
	
	/**
	 * Check to see if the second pin entered matches the first
	 * @return true if both pins are equal
	 */
	final boolean pinsMatch() {
		boolean result = false;
		// Compares all eight slots, so "1234" and "12345" differ at index 4, where one of them
		// holds '\0'.
		for (int i = 0; i < createPin.length; i++) {
			if (createPin[i] != confirmPin[i]) {
				return result;
			}
		}
		result = true;
		return result;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen wipes both arrays and boxes and returns to the first step, so no
		// digits survive a stop.
		isCreatingStep = true;
		clearAllPins();
		createPinBox.clearAll();
		confirmPinBox.clearAll();
		createPinBox.setSelected(isCreatingStep);
		confirmPinBox.setSelected(!isCreatingStep);
	}
	
	/**
	 * Clears the characters of the pin currently being entered
	 */
	final void clearCurrentPin() {
		if (isCreatingStep) {
			for (int i = 0; i < createPin.length; i ++) {
				createPin[i] = '\0';
			}
		}
		else {
			for (int i = 0; i < confirmPin.length; i ++) {
				confirmPin[i] = '\0';
			}			
		}
	}
	
	private void clearAllPins() {
		for (int i = 0; i < createPin.length; i ++) {
			createPin[i] = '\0';
		}
		for (int i = 0; i < confirmPin.length; i ++) {
			confirmPin[i] = '\0';
		}
	}
	
	private void appendDigit(char c) {
		if (isCreatingStep) {
			for (int i = 0; i < createPin.length; i++) {
				// Fills the first empty slot; when all eight are full the digit is not stored.
				if (createPin[i] == '\0') {
					createPin[i] = c;
					break;
				}
			}
		}
		else {
			for (int i = 0; i < confirmPin.length; i++) {
				if (confirmPin[i] == '\0') {
					confirmPin[i] = c;
					break;
				}
			}			
		}
		
	}
	
	private void deleteDigit() {
		if (isCreatingStep) {
			// Scans from the end to find the last digit; with no digits nothing changes.
			for (int i = createPin.length -1 ; i >= 0 ; i--) {
				if (createPin[i] != '\0') {
					createPin[i] = '\0';
					break;
				}
			}
		}
		else {
			for (int i = confirmPin.length -1 ; i >= 0 ; i--) {
				if (confirmPin[i] != '\0') {
					confirmPin[i] = '\0';
					break;
				}
			}							
		}
		
	}

	@Override
	public void onClear() {
		// The array and the visible box are updated together so they stay in step.
		deleteDigit();
		if (isCreatingStep) {
			createPinBox.deleteLast();
		}
		else {
			confirmPinBox.deleteLast();			
		}
	}

	@Override
	public void onDone() {
		// Wipes only the PIN of the current step and its box.
		clearCurrentPin();
		if (isCreatingStep) {
			createPinBox.clearAll();
		}
		else {
			confirmPinBox.clearAll();				
		}
	}

	@Override
	public void onCharTyped(char c) {
		appendDigit(c);
		if (isCreatingStep) {
			// Existing stars are filled before the new character is appended; the task started
			// below calls fillStars again about 1.5 s later.
			showPinBox(createPinBox);
			createPinBox.appendChar(c);
			
			// cancel the previous task if another digit is typed quickly
			if (createClearTask != null) 
				createClearTask.cancel(true);
			
			createClearTask = new PinBoxClearTask(this, createPinBox);
			createClearTask.executeOnExecutor(BackgroundTask.executor);
		}
		else {
			showPinBox(confirmPinBox);
			confirmPinBox.appendChar(c);
						
			if (confirmClearTask != null) {
				confirmClearTask.cancel(true);
			}
			
			confirmClearTask = new PinBoxClearTask(this, confirmPinBox);
			confirmClearTask.executeOnExecutor(BackgroundTask.executor);			
		}
	}
	
	void showPinBox(PinBoxView pinBox) {
		pinBox.fillStars();		
	}
	
    @Override
    public void onPositiveClick(int dialogAction, Bundle bundle) {
        switch (dialogAction) {   
        // Action set by PinCreateCallback on success: open home and close this screen.
        case 287454020:
        	// pin created
        	startActivity(AbstractHomeActivity.createHomeIntent());
        	getActivity().finish();
        	break;
        // Action set by PinChangeCallback on success.
        case 287454021:
        	// pin changed
        	getActivity().finish();
        	break;
        
        // Action 0, used for every error message here, does nothing.
        default:
            break;
        }
    }
    @Override
    public void onNegativeClick(int dialogAction, Bundle bundle) {
    }
    @Override
    public void onNeutralClick(int dialogAction, Bundle bundle) {
    }
    @Override
    public void onCancelled(int dialogAction, Bundle bundle) {
    }

}
