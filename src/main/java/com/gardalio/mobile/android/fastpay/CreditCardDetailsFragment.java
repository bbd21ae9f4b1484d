/*
 * Shows a form for adding or editing a stored payment card, either full screen or, in browser
 * mode, as a child panel that pushes the chosen field's value into a web page. createView reads
 * the fragment arguments, fills the fields from CreditCardManager in edit mode and wires
 * listeners. The card number and security code are held only as char arrays in cardNumber and
 * securityCode, which the number entry activity fills through onActivityResult. onClick validates
 * the form, builds a CreditCardSecureData and saves it once the PIN check passes. Validation
 * failures and save errors open dialogs whose ids come back through onPositiveClick to steer the
 * user to the failing field or to a rename.
 */
package com.gardalio.mobile.android.fastpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.AbstractHomeActivity;
import com.gardalio.mobile.android.activity.BrowserActivity;
import com.gardalio.mobile.android.activity.CreditCardNumberEntryActivity;
import com.gardalio.mobile.android.activity.WSActivity;
import com.gardalio.mobile.android.bizdata.CreditCardManager;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;
import com.gardalio.mobile.android.browser.InjectableWebViewClient;
import com.gardalio.mobile.android.dialogs.CreditCardEditDialog;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.interfaces.PageHost;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.util.DeviceUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class CreditCardDetailsFragment extends ChildStackFragment implements
		View.OnClickListener {

	/**
	 * True when the form sits inside a parent ChildStackFragment in the browser; it decides the
	 * layout size, the tracking name, and whether leaving pops the child or finishes the activity.
	 */
	boolean browserMode;
	/**
	 * When false, createView makes the form read-only through disableEditing and hides the button
	 * holder, so no card can be added.
	 */
	private boolean viewsEnabled;
	/**
	 * A non-null key turns editMode on, and saveCard then updates the card under this key instead
	 * of adding a new one.
	 */
	private String cardKey = null;
	/**
	 * Zero chars mark unused slots from the entry pad; countDigits skips them, so only the nonzero
	 * chars count as entered digits.
	 */
	char[] cardNumber;
	char[] securityCode;
	private boolean editMode = false;
	CreditCardSecureData card;
	/**
	 * Holds a card across the duplicate-name dialog and the rename dialog, so onPositiveClick can
	 * save it again with the new description.
	 */
	private CreditCardSecureData pendingCard;

	private String title = "Credit Card Details";

	/**
	 * createView reads the arguments back with defaults false and true; setRetainInstance keeps
	 * this instance, and so its char arrays, across configuration changes.
	 */
	public static CreditCardDetailsFragment newInstance(boolean isBrowser,
			boolean enableViews, String selectedCardKey) {
		CreditCardDetailsFragment fragment = new CreditCardDetailsFragment();
		Bundle b = new Bundle();
		b.putBoolean("isBrowserKey", isBrowser);
		b.putBoolean("enableViewsKey", enableViews);
		b.putString("selectedCardKey", selectedCardKey);
		fragment.setArguments(b);
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	protected String getTrackingName() {
		return title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return createView(inflater, R.layout.credit_card_details);
	}

	protected View createView(LayoutInflater inflater, int layoutResId) {
		browserMode = getArguments().getBoolean("isBrowserKey", false);
		viewsEnabled = getArguments().getBoolean("enableViewsKey", true);
		cardKey = getArguments().getString("selectedCardKey");

		// Inflated with no parent, so the layout params set in each branch below decide the root's
		// size.
		rootView = inflater.inflate(layoutResId, null);
		if (!viewsEnabled) {
			disableEditing(rootView);
		} else {
			bindListeners(rootView);
		}
		if (!browserMode) {
			if (((WSActivity) getActivity()).getSupportActionBar() != null) {
				((WSActivity) getActivity()).getSupportActionBar().setTitle(
						R.string.card_details);
			}
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			rootView.setLayoutParams(lp);
			title = "Credit Card Details";
		} else {
			rootView.setBackgroundColor(getResources().getColor(
					R.color.light_gray));
			// On phones the browser panel takes a third of the screen height, for example 1920 px
			// gives 640 px; tablets keep the layout's own height.
			if (!DeviceUtils.isTablet(getActivity())) {
				int screenHeight = getResources().getDisplayMetrics().heightPixels;
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.height = screenHeight / 3;
				rootView.setLayoutParams(lp);
			}

			title = "Credit Card Details AutoFill";
		}
        
		// onStop and onStart reach this adapter again through the spinner to recycle and reload
		// its icons.
		Spinner ct = (Spinner) rootView.findViewById(R.id.cardType);
		CreditCardTypeAdapter ccta = new CreditCardTypeAdapter(this,
                getActivity().getApplicationContext(), R.array.credit_card_types,
                R.array.credit_card_type_icons);
		ct.setAdapter(ccta);
		
		Button add = (Button) rootView.findViewById(R.id.add);
		if (viewsEnabled) {
			add.setOnClickListener(this);
		} else {
			rootView.findViewById(R.id.buttonHolder).setVisibility(View.GONE);
		}

		CheckBox theBox = ((CheckBox) rootView
				.findViewById(R.id.sameAddressCheck));
		// The listener is set before setChecked in edit mode, so restoring a saved checked state
		// also runs ShippingAddressCopier.
		theBox.setOnCheckedChangeListener(new ShippingAddressCopier(this,
				rootView));

		if (cardKey != null) {
			editMode = true;
		} else {
			editMode = false;
		}
		if (editMode) {
			TextView pageTitle = (TextView) rootView
					.findViewById(R.id.pageTitle);
			if (pageTitle != null) {
				pageTitle.setText(R.string.cc_edit_card);
			}
			// getCard can return null for an unknown key; the else branch below then closes the
			// screen instead of showing an empty form.
			card = CreditCardManager.getInstance().getCard(cardKey);

			if (card != null) {
				// Secure values are read only between showAllSecureData and hideAllSecureData with
				// the session key; the number and code arrays are taken inside that window and
				// kept in the fields.
				card.showAllSecureData(PinManager.getInstance()
						.getSessionKey());

				((EditText) rootView.findViewById(R.id.description))
						.setText(card.getDescription());
				ct.setSelection(
						card.getCardTypeSpinnerPosition(getActivity()
                                .getApplicationContext()), true);

				((EditText) rootView.findViewById(R.id.name)).setText(card
						.getCardName());

				EditText et = ((EditText) rootView.findViewById(R.id.ccNumber));
				cardNumber = card.getCardNumber().getSecureData();
				et.setText(String.valueOf(cardNumber));
				et = ((EditText) rootView.findViewById(R.id.securityCode));
				securityCode = card.getSecurityCode().getSecureData();
				et.setText(String.valueOf(securityCode));

				((EditText) rootView.findViewById(R.id.expMonth)).setText(card
						.getExpirationMonth());
				((EditText) rootView.findViewById(R.id.expYear)).setText(card
						.getExpirationYear());

				((EditText) rootView.findViewById(R.id.emailAddr)).setText(card
						.getEmail());
				((EditText) rootView.findViewById(R.id.phoneNum)).setText(card
						.getPhone());

				((EditText) rootView.findViewById(R.id.firstName)).setText(card
						.getFirstName());
				((EditText) rootView.findViewById(R.id.lastName)).setText(card
						.getLastName());
				((EditText) rootView.findViewById(R.id.streetAddress))
						.setText(card.getStreetAddress());
				((EditText) rootView.findViewById(R.id.city)).setText(card
						.getCity());
				((EditText) rootView.findViewById(R.id.state)).setText(card
						.getState());
				((EditText) rootView.findViewById(R.id.zip)).setText(card
						.getZip());

				((EditText) rootView.findViewById(R.id.shippingFirstName))
						.setText(card.getShippingFirstName());
				((EditText) rootView.findViewById(R.id.shippingLastName))
						.setText(card.getShippingLastName());

				theBox.setChecked(card.isShippingAddressSameAsBilling());

				((EditText) rootView.findViewById(R.id.shippingStreetAddress))
						.setText(card.getShippingStreetAddress());
				((EditText) rootView.findViewById(R.id.shippingCity))
						.setText(card.getShippingCity());
				((EditText) rootView.findViewById(R.id.shippingState))
						.setText(card.getShippingState());
				((EditText) rootView.findViewById(R.id.shippingZip))
						.setText(card.getShippingZip());

				card.hideAllSecureData(PinManager.getInstance()
						.getSessionKey());

			} else {
				// dismissAndExit pops the child or finishes the activity depending on browserMode;
				// any other host activity is simply finished.
				if ((getActivity() instanceof AbstractHomeActivity)
						|| (getActivity() instanceof BrowserActivity)) {
					dismissAndExit();
				} else {
					getActivity().finish();
				}
			}
		}

		// Cancel is wired in every mode, unlike the add button, so a read-only form can still be
		// left.
		Button cancel = (Button) rootView.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onStop() {

		super.onStop();

		// Paired with reloadIcons in onStart, so the spinner's icons are released while the
		// fragment is not visible.
		Spinner cType = (Spinner) rootView.findViewById(R.id.cardType);
		CreditCardTypeAdapter ccta = (CreditCardTypeAdapter) cType.getAdapter();
		ccta.recycleIcons();
	}

	@Override
	public void onStart() {

		super.onStart();
		// On each start the number and code fields are rewritten from the arrays, so what they
		// show matches the arrays that validation and saving use.
		if (cardNumber != null) {
			EditText et = ((EditText) getView().findViewById(R.id.ccNumber));
			et.setText(String.valueOf(cardNumber));
		}
		if (securityCode != null) {
			EditText et = ((EditText) getView().findViewById(R.id.securityCode));
			et.setText(String.valueOf(securityCode));
		}

		Spinner cType = (Spinner) rootView.findViewById(R.id.cardType);
		CreditCardTypeAdapter ccta = (CreditCardTypeAdapter) cType.getAdapter();
		ccta.reloadIcons();
	}

	@Override
	public void onDestroy() {
		// The number and code arrays are zeroed once the fragment is done with them; while it only
		// stops, onStart writes them back into the fields.
		clearDigits(cardNumber);
		clearDigits(securityCode);
		super.onDestroy();
	}

	/**
	 * Overwrites the array in place, so every holder of the same array sees the zeros; a null
	 * array is ignored.
	 */
	private void clearDigits(char[] s) {
		if (s != null) {
			for (int i = 0; i < s.length; i++) {
				s[i] = (char) 0;
			}
		}
	}

	/**
	 * Called only when viewsEnabled is true. The month and year fields share one
	 * FourDigitInputFilter instance.
	 */
	private void bindListeners(View view) {

		EditText et = (EditText) view.findViewById(R.id.ccNumber);
		et.setOnFocusChangeListener(new CardTypeFocusListener(this));
		et.setOnTouchListener(new CardTypeTouchListener(this));

		et = (EditText) view.findViewById(R.id.securityCode);
		et.setOnFocusChangeListener(new CardNumberFocusListener(this));
		et.setOnTouchListener(new CardNumberTouchListener(this));

		et = (EditText) view.findViewById(R.id.expMonth);
		et.setOnFocusChangeListener(new FocusRefreshListener(this));
		et.setOnTouchListener(new TouchRefreshListener(this));

		FourDigitInputFilter filter = new FourDigitInputFilter(this);
		et.setFilters(new InputFilter[] { filter });

		et = (EditText) view.findViewById(R.id.expYear);
		et.setOnFocusChangeListener(new FocusClearListener(this));
		et.setOnTouchListener(new TouchClearListener(this));

		et.setFilters(new InputFilter[] { filter });
	}

	/**
	 * Defaults come from today's date unless the fields hold text; the month field is 1-based
	 * while the picker takes a 0-based month, so "07" becomes 6, and the year is used as typed.
	 */
	final void showExpiryPicker() {
		Calendar c = Calendar.getInstance();
		EditText et = (EditText) getView().findViewById(R.id.expMonth);

		int defaultMonth = c.get(Calendar.MONTH);
		String token = et.getText().toString();
		if (token.length() > 0) {
			defaultMonth = Integer.parseInt(token) - 1;
		}

		et = (EditText) getView().findViewById(R.id.expYear);
		int defaultYear = c.get(Calendar.YEAR);
		token = et.getText().toString();
		if (token.length() > 0) {
			defaultYear = Integer.parseInt(token);
		}

		DatePickerFragment newFragment = DatePickerFragment.newInstance(
				new ExpiryDateListener(this), defaultMonth, defaultYear);
		newFragment.show(getActivity().getSupportFragmentManager(),
				"DATE_PICKER_DLG_ID");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results act; a cancelled entry leaves the arrays and fields as they were.
		if (resultCode == Activity.RESULT_OK) {
			// Request 11 is the code onClick passes to PinManager.verifyForFragment; the follow-up
			// runs on this thread's looper 100 ms later.
			if (requestCode == 11) {
				Handler h = new Handler();
				h.postDelayed(new PendingUpdateRunnable(this), 100);

			} else if (requestCode == 12) {

				// Request 12 comes from the number entry started in onPositiveClick; the returned
				// array replaces cardNumber, and focus moves on to the month only if it is still
				// empty.
				cardNumber = data.getCharArrayExtra("enteredData");
				((EditText) getView().findViewById(R.id.ccNumber)).setText(
						String.valueOf(cardNumber));

				EditText et = ((EditText) getView().findViewById(R.id.expMonth));
				if (et.getText().toString().length() == 0) {
					et.requestFocus();
				}
			} else if (requestCode == 3) {

				// Request 3 is the security code entry started in onPositiveClick; the returned
				// array replaces securityCode.
				securityCode = data.getCharArrayExtra("enteredData");
				((EditText) getView().findViewById(R.id.securityCode))
						.setText(String.valueOf(securityCode));

				EditText et;
				// tablets continue with the e-mail field, phones with the first name
				Context fragActContext = getActivity()
						.getApplicationContext();
				if (DeviceUtils.isTablet(fragActContext)) {
					et = ((EditText) getView().findViewById(R.id.emailAddr));
				} else {
					et = ((EditText) getView().findViewById(R.id.firstName));
				}
				et.requestFocus();
				showKeyboard();
			}
		}
	}

	/**
	 * The toggle is only issued when DeviceUtils reports the keyboard hidden, since toggling an
	 * open keyboard would close it.
	 */
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		Context fragActContext = getActivity().getApplicationContext();
		if (!DeviceUtils.isSoftKeyboardShown(imm, fragActContext)) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * Walks the view tree recursively. A Spinner is treated as a leaf, so its item views are not
	 * walked. Buttons are disabled; other leaves become unfocusable but clickable, with touches
	 * sent to ServicesTouchListener.
	 */
	private void disableEditing(View v) {

		// Find all the clickable elements in the page to whack
		if (!(v instanceof ViewGroup) || (v instanceof Spinner)) {
			if (!(v instanceof Button)) {
				v.setFocusable(false);
				v.setClickable(true);
				if (v instanceof EditText) {
					((EditText) v).setCursorVisible(false);
				}
				v.setOnTouchListener(new ServicesTouchListener(this));
			} else {
				v.setEnabled(false);
			}
		} else {

			ViewGroup v2 = (ViewGroup) v;
			for (int i = 0; i < v2.getChildCount(); i++) {
				disableEditing(v2.getChildAt(i));
			}
		}
	}

	/**
	 * Set in createView; onStart and onStop use it to reach the spinner.
	 */
	private View rootView;
	/**
	 * The last highlighted view and its original background, restored by highlightField when
	 * another view is highlighted.
	 */
	private View focusedView;
	private Drawable focusedBackground;

	/**
	 * Does nothing unless the host activity reports a web view client. The previously focused view gets
	 * its saved background back before the new view is marked.
	 */
	@SuppressLint("NewApi")
	protected void highlightField(View v) {

		// The host activity must implement PageHost for this cast to succeed.
		PageHost pageHost = (PageHost) getActivity();
		InjectableWebViewClient iwvc = pageHost.getWebViewClient();
		if (iwvc != null) {
			String secValue = "";
			if (focusedView != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					focusedView.setBackground(focusedBackground);
				} else {
					focusedView.setBackgroundDrawable(focusedBackground);
				}
				focusedView.setSelected(false);
			}
			focusedView = v;
			focusedBackground = focusedView.getBackground();
			focusedView.setBackgroundResource(R.drawable.btn_default_focused);
			focusedView.setSelected(true);
			// Number and code are read from the char arrays, other text fields from their text,
			// and the spinner from the adapter's label for the selected position.
			if (v instanceof EditText) {

				switch (v.getId()) {

				case R.id.ccNumber:
					secValue = new String(cardNumber);
					break;
				case R.id.securityCode:
					secValue = new String(securityCode);
					break;
				default:
					secValue = (((EditText) v).getText().toString());
					break;
				}

			} else if (v instanceof Spinner) {

				Spinner spin = (Spinner) v;
				CreditCardTypeAdapter ctAdapter = (CreditCardTypeAdapter) spin
						.getAdapter();
				secValue = ctAdapter.getLabel(spin
						.getSelectedItemPosition());
			}
			// Each highlight stamps the card's last-used time and writes it back through
			// updateCard with the session key.
			card.setTimeLastUsed(System.currentTimeMillis());
			CreditCardManager.getInstance().updateCard(card, PinManager.getInstance().getSessionKey());

			// keep the value inside the script's string literal
			String escapedValue = secValue.replace("\\", "\\\\")
					.replace("\"", "\\\"").replace("\n", "\\n")
					.replace("\r", "\\r");
			// Focus listeners are installed in the page before the value is set; a value such as
			// a"b is sent as setCCVal("a\"b").
			iwvc.getWebViewInjector().loadUrl("javascript:addOnFocusListeners()");
			iwvc.getWebViewInjector().loadUrl(
					"javascript:" + String.format("setCCVal(\"%s\")", escapedValue));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel: {
			dismissAndExit();
			break;
		}
		case R.id.add: {
			Spinner cardTypePicker = (Spinner) getView().findViewById(
					R.id.cardType);
			String typeOfCard = (String) cardTypePicker.getSelectedItem();
			EditText month = (EditText) getView().findViewById(R.id.expMonth);
			EditText year = (EditText) getView().findViewById(R.id.expYear);
			String description = ((EditText) getView().findViewById(
					R.id.description)).getText().toString();
			String name = ((EditText) getView().findViewById(R.id.name))
					.getText().toString();
			// The checks run up front, so the message chosen below can follow a fixed priority
			// regardless of which checks failed.
			boolean isNumber = (countDigits(cardNumber) > 0);
			boolean isName = name.replace(" ", "").length() > 0;
			boolean isValidNumber = isValidCardNumber(cardNumber, typeOfCard);
			boolean isValidExpiry = isValidExpiry((String
					.valueOf(month.getText()) + "/" + String.valueOf(year
					.getText())));
			boolean isSecurityCode = isSecurityCodeValid();
			boolean isDescription = description.replace(" ", "").length() > 0;
			boolean isFullName = isFullName(name);

			if (!isNumber || !isValidNumber || !isName || !isValidExpiry
					|| !isSecurityCode || !isDescription || !isFullName) {
				// Number problems win, then name, expiry, security code, description and full
				// name; a valid number with an empty name and a bad expiry shows only the name
				// message. The same resource id is passed as the dialog code, and onPositiveClick
				// switches on it.
				int messageResId = -1;
				if (!isValidNumber) {
					if (!isNumber) {
						messageResId = R.string.invalid_cc_number_missing;
					} else if (!typeOfCard.equals(getResources().getString(
							R.string.selectCardType))) {
						messageResId = R.string.invalid_cc_number;
					} else {
						messageResId = R.string.invalid_cc_type;
					}
				} else if (!isName) {
					messageResId = R.string.invalid_cc_name;
				} else if (!isValidExpiry) {
					messageResId = R.string.invalid_cc_expiration;
				} else if (!isSecurityCode) {
					messageResId = R.string.invalid_cc_seccode;
				} else if (!isDescription) {
					messageResId = R.string.invalid_cc_description;
				} else if (!isFullName) {
					messageResId = R.string.invalid_cc_name_not_full;
				}

				if (messageResId > 0) {
					DialogHelper.showMessageWithFlagAndCode(
							getSherlockActivity(),
							getString(R.string.error_generic_title),
							getString(messageResId), R.string.ok, 0, 0, 0,
							false, messageResId);
				}
				// Leaves the switch without building or saving a card.
				break;
			}
			String email = ((EditText) getView().findViewById(R.id.emailAddr))
					.getText().toString();
			String phone = ((EditText) getView().findViewById(R.id.phoneNum))
					.getText().toString();

			String firstName = ((EditText) getView().findViewById(
					R.id.firstName)).getText().toString();
			String lastName = ((EditText) getView().findViewById(R.id.lastName))
					.getText().toString();
			String streetAddress = ((EditText) getView().findViewById(
					R.id.streetAddress)).getText().toString();
			String streetAddress2 = "";
			String city = ((EditText) getView().findViewById(R.id.city))
					.getText().toString();
			String state = ((EditText) getView().findViewById(R.id.state))
					.getText().toString();
			String zip = ((EditText) getView().findViewById(R.id.zip)).getText()
					.toString();

			boolean shippingAddressSameAsBilling = ((CheckBox) getView()
					.findViewById(R.id.sameAddressCheck)).isChecked();

			String shippingFirstName = ((EditText) getView().findViewById(
					R.id.shippingFirstName)).getText().toString();

			String shippingLastName = ((EditText) getView().findViewById(
					R.id.shippingLastName)).getText().toString();
			String shippingStreetAddress = ((EditText) getView().findViewById(
					R.id.shippingStreetAddress)).getText().toString();
			String shippingStreetAddress2 = "";
			String shippingCity = ((EditText) getView().findViewById(
					R.id.shippingCity)).getText().toString();
			String shippingState = ((EditText) getView().findViewById(
					R.id.shippingState)).getText().toString();
			String shippingZip = ((EditText) getView().findViewById(
					R.id.shippingZip)).getText().toString();

			// The card keeps only the entered digits, not the pad's empty slots.
			card = new CreditCardSecureData(description, typeOfCard, name,
					Arrays.copyOf(cardNumber, countDigits(cardNumber)),
					Arrays.copyOf(securityCode, countDigits(securityCode)),
					month.getText().toString(), year
							.getText().toString(), email, phone, firstName,
					lastName, streetAddress, streetAddress2, city, state, zip,
					shippingAddressSameAsBilling, shippingFirstName,
					shippingLastName, shippingStreetAddress,
					shippingStreetAddress2, shippingCity, shippingState,
					shippingZip);

			// When verification passes at once the card is saved here; otherwise the result
			// returns through onActivityResult with request 11.
			if (PinManager.getInstance().verifyForFragment(this, 11)) {
				saveCard(card);
			}
		}
		}
	}

	/**
	 * Needs a space inside the trimmed name: "Ann Lee" passes, while " Ann " fails.
	 */
	private boolean isFullName(String name) {
		return name.trim().contains(" ");
	}

	/**
	 * Requires at least one nonzero char in the security code array.
	 */
	private boolean isSecurityCodeValid() {
		return (securityCode != null) && (countDigits(securityCode) > 0);
	}

	/**
	 * Result 0 means success; any other value goes to showSaveError, which decides whether the
	 * user is offered a rename.
	 */
	void saveCard(CreditCardSecureData ccd) {
		int result;
		if (this.editMode) {
			// The stored key is copied onto the new object so updateCard replaces the card being
			// edited.
			ccd.setKey(cardKey);
			result = CreditCardManager.getInstance().updateCard(ccd,
					PinManager.getInstance().getSessionKey());
		} else {
			result = CreditCardManager.getInstance().saveCard(ccd,
					PinManager.getInstance().getSessionKey());
		}
		if (result == 0) {
			dismissAndExit();
			// Only newly added cards are tracked, not edits.
			if (!editMode) {
				Tracker.getInstance().trackCardAdded(ccd.getTypeOfCard());
			}
		} else {
			showSaveError(result, ccd);
		}
	}

	/**
	 * Error 1 leads to a rename flow, errors 2 and 3 show a plain alert with an OK button, and any
	 * other code shows nothing and leaves the form open.
	 */
	private void showSaveError(int error, CreditCardSecureData ccd) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.error_generic_title);
		switch (error) {
		case 1:
			// Dialog code 3021 comes back to onPositiveClick, which opens the rename dialog
			// (3020); that sets the new description and calls saveCard again, which can repeat
			// this path.
			pendingCard = ccd;
			String message = ccd.getDescription() + " ";
			message += getResources().getString(R.string.name_duplicate);
			DialogHelper.showMessageWithFlagAndCode(getSherlockActivity(),
					getString(R.string.error_generic_title), message,
					R.string.ok, 0, 0, 0, false, 3021);

			return;

		case 2:
			builder.setMessage(R.string.cc_data_duplicate);
			break;

		case 3:
			builder.setMessage(R.string.invalid_sec_key);
			break;

		default:
			return;
		}
		builder.setPositiveButton(R.string.ok, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The card is kept in pendingCard so the 3020 answer in onPositiveClick can rename and save
	 * it.
	 */
	protected void showRenameDialog(CreditCardSecureData ccd) {
		pendingCard = ccd;
		CreditCardEditDialog renameDialog = new CreditCardEditDialog();
		renameDialog.setCard(ccd);
		Bundle args = new Bundle();
		args.putInt("dialogId", 3020);
		renameDialog.setArguments(args);
		renameDialog.showDialog(getSherlockActivity().getSupportFragmentManager(),
				3020);
	}

	/**
	 * The keyboard is hidden using the description field's window token, looked up through the
	 * activity; if the field or the service is missing, hiding is skipped.
	 */
	private void dismissAndExit() {
		// Hide the keyboard in case it's still up
		View descriptionView = getActivity().findViewById(R.id.description);
		InputMethodManager im = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im != null && descriptionView != null) {
			im.hideSoftInputFromWindow(descriptionView.getWindowToken(), 0);
		}
		if (browserMode) {
			((ChildStackFragment) getParentFragment()).popChildFragment();
		} else {
			getActivity().finish();
		}
	}

	/**
	 * Dialog ids are either the rename-flow codes or the validation message resource ids from
	 * onClick, each sending the user to the field that failed.
	 */
	@Override
	public void onPositiveClick(int dialogId, Bundle args) {

		switch (dialogId) {
		case 3021: {
			showRenameDialog(pendingCard);
		}
			break;
		case 3020: {

			String newName = args.getString("new_name");
			pendingCard.setDescription(newName);
			saveCard(pendingCard);
		}
			break;
		// Reopens number entry with the current digits and the selected type; the answer arrives
		// in onActivityResult as request 12.
		case R.string.invalid_cc_number:
			if (getView() != null) {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(),
						CreditCardNumberEntryActivity.class);
				intent.putExtra("requestCode", 12);
				intent.putExtra("alreadyEntered", cardNumber);
				intent.putExtra("creditCardType", (String) ((Spinner) getView()
						.findViewById(R.id.cardType)).getSelectedItem());
				startActivityForResult(intent, 12);
			}
			break;
		case R.string.invalid_cc_number_missing:
			if (getView() != null) {
				getView().findViewById(R.id.ccNumber).requestFocus();
			}
			break;

		case R.string.invalid_cc_name:
			if (getView() != null) {
				getView().findViewById(R.id.name).requestFocus();
				showKeyboard();
			}
			break;
		case R.string.invalid_cc_name_not_full:
			if (getView() != null) {
				getView().findViewById(R.id.name).requestFocus();
				showKeyboard();
			}
			break;
		case R.string.invalid_cc_description:
			if (getView() != null) {
				getView().findViewById(R.id.description).requestFocus();
				showKeyboard();
			}
			break;
		// performClick opens the spinner's list, so the user can choose a type.
		case R.string.invalid_cc_type:

			if (getView() != null) {
				getView().findViewById(R.id.cardType).performClick();

			}
			break;
		case R.string.invalid_cc_expiration:
			if (getView() != null) {
				showExpiryPicker();
			}
			break;
		// Reopens entry for the security code; the answer arrives as request 3.
		case R.string.invalid_cc_seccode:
			if (getView() != null) {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(),
						CreditCardNumberEntryActivity.class);
				intent.putExtra("requestCode", 3);
				intent.putExtra("alreadyEntered", securityCode);
				startActivityForResult(intent, 3);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNegativeClick(int dialogId, Bundle args) {
	}

	@Override
	public void onNeutralClick(int dialogId, Bundle args) {
	}

	@Override
	public void onCancelled(int dialogId, Bundle args) {
	}

	/**
	 * Requires at least 12 counted digits, then a length and prefix rule for the selected type,
	 * then the checksum; any type string other than the six names here, such as the placeholder,
	 * fails.
	 */
	private boolean isValidCardNumber(char[] digits, String typeOfCard) {
		boolean result = false;
		if (digits != null) {
			int len = countDigits(digits);
			if (len >= 12) {
				// The first four chars as numbers, used by the per-type prefix rules below.
				int d0 = digits[0] - '0';
				int d1 = digits[1] - '0';
				int d2 = digits[2] - '0';
				int d3 = digits[3] - '0';

				if (typeOfCard.equalsIgnoreCase("Visa")) {
					// Each branch fixes the lengths and leading digits: this one needs 13 or 16
					// digits starting with 4, the next 16 digits starting 51 to 55.
					if (!(((len == 16) || (len == 13)) && d0 == 4)) {
						return false;
					}
				} else if (typeOfCard.equalsIgnoreCase("MasterCard")) {
					if (!(len == 16 && d0 == 5 && d1 != 0 && d1 <= 5)) {
						return false;
					}
				} else if (typeOfCard.equalsIgnoreCase("American Express")) {
					if (!(len == 15 && d0 == 3
								&& ((d1 == 4) || (d1 == 7)))) {
						return false;
					}
				} else if (typeOfCard.equalsIgnoreCase("Discover Card")) {
					if (!(len == 16 && d0 == 6 && d1 == 0 && d2 == 1 && d3 == 1)) {
						return false;
					}
				} else if (typeOfCard.equalsIgnoreCase("Diners Club")) {
					// 14 digits starting 36, 38, or 300 to 305; the last clause limits the third
					// digit only when the second is 0.
					if (!(len == 14 && d0 == 3 && ((d1 == 0) || (d1 == 6) || (d1 == 8)) && (d1 != 0 || d2 <= 5))) {
						return false;
					}
				} else if (typeOfCard.equalsIgnoreCase("JCB")) {
					// 15 or 16 digits starting 2131, 1800 or 35.
					if (!(((len == 16) || (len == 15)) && (((d0 == 2) && (d1 == 1)
							&& (d2 == 3) && (d3 == 1))
									|| ((d0 == 1) && (d1 == 8) && (d2 == 0) && (d3 == 0)) || ((d0 == 3) && (d1 == 5))))) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		// Luhn checksum over the entered digits
		int checkSum = 0;
		int nDigits = countDigits(digits);
		// Index parity - i walks from the last digit backwards and doubles every second one;
		// "4111111111111111" gives 8 undoubled ones, 7 doubled ones (14) and the leading 4 doubled
		// (8), 30 in all, which passes.
		int parity = nDigits - 1;
		for (int i = 0; i < countDigits(digits); i++) {
			int digit = digits[parity - i] - '0';
			if (i % 2 == 1) {
				digit = digit * 2;
			}
			// A doubled digit can reach 18, so its decimal form has at most two chars, which are
			// added separately: 7 doubled is 14, counted as 1 + 4 = 5.
			String tmp = String.format(Locale.US, "%d", digit);
			if (tmp.length() > 1) {
				int digit1 = tmp.charAt(0);
				int digit2 = tmp.charAt(1);
				digit1 -= '0';
				digit2 -= '0';
				checkSum += digit1 + digit2;
			} else {
				checkSum += digit;
			}
		}
		if ((checkSum % 10) == 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Counts nonzero chars and returns 0 for null; onClick copies that many chars from the front,
	 * so entered digits are expected to come first.
	 */
	private int countDigits(char[] digits) {
		int result = 0;
		if (digits != null) {
			for (char c : digits) {
				if (c != 0) {
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * Takes the "month/year" text built in onClick; "12/" splits into one token and fails, and the
	 * year must be a full year to compare with Calendar.YEAR.
	 */
	private boolean isValidExpiry(String expString) {
		boolean result = false;
		String[] tokens = expString.split("/");
		if (tokens != null && tokens.length >= 2) {
			if (!TextUtils.isEmpty(tokens[0]) && !TextUtils.isEmpty(tokens[1])) {
				int nMonth = Integer.parseInt(tokens[0]);
				int nYear = Integer.parseInt(tokens[1]);
				Calendar calendar = Calendar.getInstance();
				
				// Calendar.MONTH is 0-based, so adding 1 gives today's month; a card ending in
				// month 3 of this year passes only while Calendar.MONTH is 2 or less.
				if (nYear >= calendar.get(Calendar.YEAR)) {
					if (nYear > calendar.get(Calendar.YEAR) ||
							(nYear == calendar.get(Calendar.YEAR) && nMonth >= calendar.get(Calendar.MONTH)+1)
							){
						result = true;
					}
				}
			}
		}
		return result;
	}
}
