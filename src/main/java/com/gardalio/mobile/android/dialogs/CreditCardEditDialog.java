/*
 * Turns the message dialog into a rename form. onCreate fills the arguments with texts and the
 * card's current name, then builds a single text field as the custom view. The positive button
 * reports the typed name to the hosting activity. Listeners wired in onViewCreated disable OK when
 * the field is empty at show time and force the keyboard open on focus.
 */
package com.gardalio.mobile.android.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;

/**
 * Rename dialog for a card; setCard must be called before the dialog is first shown. The card's name
 * is kept in the arguments, so a dialog that the framework recreates without setCard still has it.
 */
public class CreditCardEditDialog extends MessageDialogFragment {

	/**
	 * The show listener reads this to check for empty text, and dispatchButton reads it for the
	 * new name.
	 */
	EditText nameInput;

	private CreditCardSecureData card;

	public CreditCardEditDialog() {
		super();
	}

	public void setCard(CreditCardSecureData card) {

		this.card = card;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// getArguments must already return a bundle here, because every put goes into it. No
		// dialogId or cancelable value is stored, so listeners receive id 0 and the dialog stays
		// cancelable.
		getArguments().putBoolean("useCustomView", true);
		if (card != null)
			getArguments().putString("card_name", card.getDescription());
		getArguments().putString("title", this.getString(R.string.cc_edit_card));
		getArguments().putString("message", this.getString(R.string.enter_new_name));
		getArguments().putString("ok", this.getString(R.string.ok));
		getArguments().putString("cancel", this.getString(R.string.cancel));

		customView = createContentView(savedInstanceState);

		super.onCreate(savedInstanceState);
	}

	public View createContentView(Bundle savedInstanceState) {

		LinearLayout layout = new LinearLayout(getSherlockActivity());

		int padding = this.getResources().getDimensionPixelSize(R.dimen.padding_medium);

		layout.setPadding(padding, padding, padding, padding);

		nameInput = new EditText(getSherlockActivity());
		nameInput.setHint(getArguments().getString("card_name"));
		InputFilter[] FilterArray = new InputFilter[1];
		// Caps typed names at 32 characters; the hint shows the current name while the field
		// itself starts empty.
		FilterArray[0] = new InputFilter.LengthFilter(32);
		nameInput.setFilters(FilterArray);
		nameInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		nameInput.addTextChangedListener(new CardNameTextWatcher(this));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		nameInput.setLayoutParams(layoutParams);

		layout.addView(nameInput);

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		getDialog().setOnShowListener(new EmptyNameOnShowListener(this));

		nameInput.setOnFocusChangeListener(new SoftInputFocusListener(this));
	}

	@Override
	protected void dispatchButton(int whichButton, int dialogId, Bundle data) {
		switch (whichButton) {
		case DialogInterface.BUTTON_POSITIVE:

			String newName = nameInput.getText().toString();

			// Example: with current name "Visa", typing "Visa" closes the dialog without a
			// callback, while typing "Work" sends a bundle holding new_name "Work".
			if (getArguments().getString("card_name").equals(newName))
				dismiss();
			else {
				// This dialog stores no data bundle in its arguments, so one is normally created
				// here.
				if (data == null)
					data = new Bundle();

				data.putString("new_name", newName);

				getListener().onPositiveClick(dialogId, data);
			}
			break;

		default:
			super.dispatchButton(whichButton, dialogId, data);
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved but never read back.
		outState.putString("entered_name", nameInput.getText().toString());

	}
}
