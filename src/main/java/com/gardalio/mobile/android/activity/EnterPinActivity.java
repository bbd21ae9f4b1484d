/*
 * Keypad screen for entering a PIN of up to eight digits. Digits go into pin, where a zero char
 * marks an empty slot, and are shown masked in PinBoxView. Each keystroke restarts a PinDelayTask.
 * finishWithPin either returns the digits to the caller in remote mode or sends them with the
 * token GUID through PinManager for validation. Pausing wipes both the buffer and the box.
 */
package com.gardalio.mobile.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.interfaces.KeyListener;
import com.gardalio.mobile.android.models.PinPad;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.util.BackgroundTask;
import com.gardalio.mobile.android.views.PinBoxView;

public class EnterPinActivity extends WSActivity implements KeyListener {
	@Override
	public void onCreateActivity(Bundle savedInstanceState) {
		setContentView(R.layout.pin_enter_activity);

		remotePin = getIntent().getBooleanExtra("RemotePin", false);
		wantPin = getIntent().getBooleanExtra("WantPin", false);
		if (getIntent().hasExtra("RemoteName")) {
			// Replaces the "Device 2" default only when the extra exists.
			remoteName = getIntent().getStringExtra("RemoteName");
		}
		setupViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private void setupViews() {
		if (remotePin) {
			TextView masterLabel = (TextView) findViewById(R.id.master_pin_label);
			// remoteName fills the placeholder in the remote PIN hint.
			masterLabel.setText(String.format(getString(R.string.enter_remote_pin_hint), remoteName));
		}

		pinBox = (PinBoxView) findViewById(R.id.create_pin);

		keypadController = new PinPad(getWindow().getDecorView());
		keypadController.addListener(this);

		final Button createPinButton = (Button) findViewById(R.id.create_pin_button);
		// Submit starts disabled; enabling it is left to the listener that setupBoxListener adds.
		createPinButton.setEnabled(false);
		createPinButton.setOnClickListener(new SubmitClickListener(this));

		setupBoxListener();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TextView errorMessage = (TextView) findViewById(R.id.error_message);

		// The error message's visibility and text are read before the layout is rebuilt, then
		// copied onto the new view, so a shown error survives the change.
		int visibility = errorMessage.getVisibility();
		CharSequence errorText = errorMessage.getText();

		setContentView(R.layout.pin_enter_activity);

		setupViews();
		// The new box receives only the count of filled slots, since pin itself is kept across the
		// rebuild.
		pinBox.setChars(countEnteredDigits());

		TextView newErrorMessage = (TextView) findViewById(R.id.error_message);
		newErrorMessage.setVisibility(visibility);
		newErrorMessage.setText(errorText);
	}

	/**
	 * For example, this gives 4 after "1234" is typed into the 8 slots.
	 */
	private int countEnteredDigits() {
		int retval = 0;
		for (char c : pin) {
			if (c != 0)
				++retval;
		}
		return retval;
	}

	@Override
	protected void onPause() {
		super.onPause();
		pinBox.clearAll();
		clearPin();
	}

	private void clearPin() {
		// clear all
		for (int index = 0; index < pin.length; ++index) {
			pin[index] = 0;
		}
	}

	private void addDigit(char digit) {
		// Fills the first empty slot; a ninth digit is ignored.
		for (int i = 0; i < pin.length; i++) {
			if (pin[i] == 0) {
				pin[i] = digit;
				break;
			}
		}
	}

	private void removeLastDigit() {
		// Clears the highest filled slot; nothing happens when the buffer is empty.
		for (int i = pin.length - 1; i >= 0; i--) {
			if (pin[i] != 0) {
				pin[i] = 0;
				break;
			}
		}
	}

	private void setupBoxListener() {
		pinBox.addListener(new PinLengthListener(this));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent evt) {
		boolean handled = false;
		// Only key releases are acted on, and super is not called, so key-down events are dropped.
		// Back calls onBackPressed on release and returns false.
		if (evt.getAction() == KeyEvent.ACTION_UP) {
			if (evt.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				super.onBackPressed();
			} else
				handled = keypadController.onKeyEvent(evt, pinBox);
		}
		return handled;
	}

	final void finishWithPin() {
		if (this.remotePin) {
			Intent intent = new Intent();
			// The caller receives the char array itself under "RemotePin", the same key that
			// carries the boolean input extra.
			intent.putExtra("RemotePin", pin);
			setResult(RESULT_OK, intent);
			finish();
		} else {

			String message = getResources().getString(R.string.validating_pin);
			WSApplication app = WSApplication.getInstance();
			// The outcome is reported to PinResultCallback rather than returned here.
			PinManager.getInstance().sendGetKey(this, message, app.getTokenGuid(), pin,
					new PinResultCallback(this));
		}
	}

	@Override
	public void onClear() {
		removeLastDigit();
		pinBox.deleteLast();
	}

	@Override
	public void onDone() {
		clearPin();
		pinBox.clearAll();
	}

	@Override
	public void onCharTyped(char c) {
		addDigit(c);
		refreshBox();
		pinBox.appendChar(c);

		// Any earlier task is cancelled before a new one starts, so the delay restarts from the
		// last key.
		if (pendingTask != null)
			pendingTask.cancel(true);

		pendingTask = new PinDelayTask(this);
		pendingTask.executeOnExecutor(BackgroundTask.EXECUTOR);
	}

	final void refreshBox() {
		pinBox.fillStars();
	}

	private PinPad keypadController;
	private PinBoxView pinBox;
	private BackgroundTask<Void, Void, Void> pendingTask;
	private boolean remotePin = false;
	boolean wantPin = false;
	char[] pin = new char[8];
	private String remoteName = "Device 2";

}
