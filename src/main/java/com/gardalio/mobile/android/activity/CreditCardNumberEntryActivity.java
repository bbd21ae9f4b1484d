/*
 * Keypad screen for entering card digits. The intent's requestCode picks the hint and the slot
 * count: 12 gives the card hint with 16 slots, or 17 for the American Express type, and 3 gives
 * the CSV hint with 4 slots. Digits live in enteredDigits, where a zero char marks an empty slot.
 * PinPad key events update that buffer and the box view together. Each keystroke restarts a
 * CardDelayTask, and pausing wipes both the buffer and the view.
 */
package com.gardalio.mobile.android.activity;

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
import com.gardalio.mobile.android.util.BackgroundTask;
import com.gardalio.mobile.android.views.CreditCardNumberBoxView;

import java.util.Arrays;

public class CreditCardNumberEntryActivity extends WSActivity implements KeyListener
{
	@Override
	public void onCreateActivity(Bundle savedInstanceState)
	{
		setContentView(R.layout.cc_number_enter_activity);
		
		int requestCode = getIntent().getIntExtra("requestCode", 0);
		// This default applies to any other requestCode, which also leaves entryType at 0.
		int numLength = 16;
		
		// get from intent
		String creditCardType = getIntent().getStringExtra("creditCardType");
		
		TextView entryHint = (TextView) findViewById(R.id.cc_entry_label);
		
		if (requestCode == 12)
		{
			entryType = requestCode;
			entryHint.setText(R.string.cc_entry_hint);
			// creditCardType must be present in this mode, because it is dereferenced here.
			if (creditCardType.equalsIgnoreCase(WSApplication.getInstance().getString(R.string.american_express)))
				numLength = 17;
		}
		else if (requestCode == 3)
		{
			entryType = requestCode;
			entryHint.setText(R.string.cc_csv_entry_hint);
			numLength = 4;
		}
			
		// A buffer passed in is copied into numLength slots, as a saved card keeps only its digits.
		char[] alreadyEntered = getIntent().getCharArrayExtra("alreadyEntered");
		// Arrays.copyOf pads with zero chars or truncates; for example, 15 digits copied into 17
		// slots leave two trailing empty slots.
		if (alreadyEntered != null)
			enteredDigits = Arrays.copyOf(alreadyEntered, numLength);
		else
			enteredDigits = new char[numLength];
		
		setupViews();
		
		// get from intent
		boxView.setCardType(creditCardType);
		boxView.setMaxLength(numLength);
		boxView.setChars(enteredDigits);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	private void setupViews()
	{
		boxView = (CreditCardNumberBoxView) findViewById(R.id.entry_box);

		keypadController = new PinPad(getWindow().getDecorView());
		keypadController.addListener(this);

		final Button saveButton = (Button) findViewById(R.id.save);
		// Save starts disabled; enabling it is left to the box listener that setupBoxListener
		// adds.
		saveButton.setEnabled(false);
		saveButton.setOnClickListener(new SaveClickListener(this));

		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		setupBoxListener();
	}

	/**
	 * Rebuilds the layout while keeping enteredDigits, whose length onCreateActivity chose for the
	 * card type.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.cc_number_enter_activity);

		setupViews();
		
		// get from intent
		boxView.setCardType(getIntent().getStringExtra("creditCardType"));
		int requestCode = getIntent().getIntExtra("requestCode", 0);
		
		int numLength = 16;
		
		TextView entryHint = (TextView) findViewById(R.id.cc_entry_label);
		if (requestCode == 12)
		{
			entryHint.setText(R.string.cc_entry_hint);
			// Reuses the buffer's length, which keeps 17 slots for American Express without
			// checking the card type again.
			numLength = enteredDigits.length;
		}
		else if (requestCode == 3)
		{
			numLength = 4;
			entryHint.setText(R.string.cc_csv_entry_hint);
		}
		
		boxView.setMaxLength(numLength);
		boxView.setChars(enteredDigits);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Digits are wiped from both memory and the view on every pause, so they do not survive
		// leaving the screen.
		clearDigits();
		if (boxView != null)
			boxView.clearDigits();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent evt)
	{
		boolean handled = false;
		// Only key releases are acted on, and super is not called, so key-down events are dropped.
		// Back triggers on release and returns false.
		if (evt.getAction() == KeyEvent.ACTION_UP)
		{
			if (evt.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				super.onBackPressed();
			}
			else
				handled = keypadController.onKeyEvent(evt, boxView);
		}
		return handled;
	}

	private void clearDigits()
	{
		// clear all
		for (int index = 0; index < enteredDigits.length; ++index)
		{
			enteredDigits[index] = 0;
		}
	}

	/**
	 * Fills the first empty slot; when every slot is filled, the digit is ignored.
	 */
	private void addDigit(char digit)
	{
		for (int i = 0; i < enteredDigits.length; i++)
		{
			if (enteredDigits[i] == 0)
			{
				enteredDigits[i] = digit;
				break;
			}
		}
	}

	/**
	 * Clears the highest filled slot and does nothing on an empty buffer.
	 */
	private void removeLastDigit()
	{
		for (int i = enteredDigits.length - 1; i >= 0; i--)
		{
			if (enteredDigits[i] != 0)
			{
				enteredDigits[i] = 0;
				break;
			}
		}
	}

	/**
	 * Counts the filled slots; for example, a 16-slot buffer holding "4111" followed by zeros
	 * gives 4.
	 */
	int countDigits(char[] digitChars)
	{
		int count = 0;
		for (char c : digitChars)
		{
			if (c != 0)
				count++;
		}

		return count;
	}

	private void setupBoxListener()
	{
		boxView.addListener(new SaveButtonEnabler(this));
	}

	@Override
	public void onClear()
	{
		removeLastDigit();
		boxView.deleteDigit();
	}

	@Override
	public void onDone()
	{
		// clear all
		clearDigits();
		boxView.clearDigits();
	}

	@Override
	public void onCharTyped(char c)
	{
		addDigit(c);
		refreshBox();
		boxView.appendDigit(c);

		// Any earlier task is cancelled before a new one starts, so each keystroke restarts the
		// delay.
		if (pendingTask != null)
			pendingTask.cancel(true);

		pendingTask = new CardDelayTask(this);
		pendingTask.executeOnExecutor(BackgroundTask.EXECUTOR);
	}

	final void refreshBox()
	{
		boxView.onInputComplete();
	}

	private PinPad			keypadController;
	private CreditCardNumberBoxView			boxView;
	char[]					enteredDigits;
	private BackgroundTask<Void, Void, Void>	pendingTask;
	/**
	 * 12 or 3 as taken from requestCode, otherwise 0.
	 */
	int						entryType;
	
	@Override
	public void onPositiveClick(int dialogId, Bundle arguments)
	{
		super.onPositiveClick(dialogId, arguments);
	}

	@Override
	public void onNegativeClick(int dialogId, Bundle arguments)
	{
		super.onNegativeClick(dialogId, arguments);
	}

	@Override
	public void onNeutralClick(int dialogId, Bundle arguments) 
	{
		super.onNeutralClick(dialogId, arguments);
	}

	@Override
	public void onCancelled(int dialogId, Bundle arguments)
	{
		super.onCancelled(dialogId, arguments);
	}

}
