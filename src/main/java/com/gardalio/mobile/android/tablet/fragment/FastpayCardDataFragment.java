/*
 * Shows the stored fields of one credit card, chosen by key, as tappable text. Tapping a field
 * highlights it, shows a small copy popup above it, and injects its value into the host's web page
 * through JavaScript. onCreateView opens the card's secure data with the PIN session key, reads
 * the number and security code as char arrays, fills the views, then hides the secure data again.
 * selectField remembers the highlighted view and its original background so the next tap can
 * restore them.
 */
package com.gardalio.mobile.android.tablet.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.bizdata.CreditCardManager;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;
import com.gardalio.mobile.android.browser.InjectableWebViewClient;
import com.gardalio.mobile.android.fastpay.ChildStackFragment;
import com.gardalio.mobile.android.interfaces.PageHost;
import com.gardalio.mobile.android.security.PinManager;

public class FastpayCardDataFragment extends ChildStackFragment implements View.OnClickListener {
	private String selectedCardKey;
	private CreditCardSecureData card;
	/**
	 * Kept for selectField, which injects the number and security code from these arrays rather
	 * than from the views.
	 */
	private char[] cardNumberChars;
	private char[] securityCodeChars;
	/**
	 * The view highlighted by the last tap and its background before highlighting; both are
	 * restored when another field is tapped.
	 */
	private View selectedView;
	private Drawable selectedBackground;
	/**
	 * Package-visible so CopyPopupClickListener can dismiss it. It is null until first shown and
	 * again after onPause.
	 */
	PopupWindow copyPopup;
	
	public FastpayCardDataFragment() {}
	
	public static FastpayCardDataFragment newInstance(final String selectedKey) {
		FastpayCardDataFragment fastpayCardData = new FastpayCardDataFragment();
		Bundle args = new Bundle();
		args.putString("selectedCardKey", selectedKey);
		fastpayCardData.setArguments(args);
		// Retained across configuration changes, so the fields above survive rotation along with
		// the fragment instance.
		fastpayCardData.setRetainInstance(true);
		return fastpayCardData;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fastpay_card_data, null);
		final ImageView iv = (ImageView) view.findViewById(R.id.rightIcon);
		iv.setOnClickListener(new RightIconClickListener(this));
		final ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
		leftIcon.setImageResource(R.drawable.fp_arrow);
		leftIcon.setOnClickListener(new LeftIconClickListener(this));
		
		// Precondition: the arguments must hold the key, as newInstance sets it; a fragment built
		// with the bare constructor has no arguments.
		selectedCardKey = this.getArguments().getString("selectedCardKey");
		card = CreditCardManager.getInstance().getCard(selectedCardKey);
		// Secure data is opened here and hidden again at the end of this method, so every read of
		// a secure field must sit between the two calls.
		card.showAllSecureData(PinManager.getInstance().getSessionKey());
		
		final TextView name = (TextView)view.findViewById(R.id.cardName);
		name.setText(card.getCardName());
		name.setOnClickListener(this);
		final TextView number = (TextView)view.findViewById(R.id.cardNum);
		cardNumberChars = card.getCardNumber().getSecureData();
		number.setText(String.valueOf(cardNumberChars));
		number.setOnClickListener(this);
		final TextView securityCode = (TextView)view.findViewById(R.id.secCode);
		securityCodeChars = card.getSecurityCode().getSecureData();
		securityCode.setText(String.valueOf(securityCodeChars));
		securityCode.setOnClickListener(this);
		final TextView expMonth = (TextView)view.findViewById(R.id.expMonth);
		expMonth.setText(card.getExpirationMonth());
		expMonth.setOnClickListener(this);
		final TextView expYear = (TextView)view.findViewById(R.id.expYear);
		expYear.setText(card.getExpirationYear());
		expYear.setOnClickListener(this);
		final TextView cardType = (TextView) view.findViewById(R.id.cardTypeText);
		cardType.setText(card.getTypeOfCard());
		cardType.setOnClickListener(this);
		
		final TextView phone = (TextView)view.findViewById(R.id.phoneNum);
		// Text is set only for non-empty values; otherwise the layout's own text or hint stays in
		// place.
		if (card.getPhone().length() > 0) {
			phone.setText(card.getPhone());
		}
		phone.setOnClickListener(this);
		final TextView email = (TextView)view.findViewById(R.id.emailAddr);
		if (card.getEmail().length() > 0) {
			email.setText(card.getEmail());
		}
		email.setOnClickListener(this);
		final TextView firstName = (TextView)view.findViewById(R.id.firstName);
		if (card.getFirstName().length() > 0) {
			firstName.setText(card.getFirstName());
		}
		firstName.setOnClickListener(this);
		final TextView lastName = (TextView)view.findViewById(R.id.lastName);
		if (card.getLastName().length() > 0) {
			lastName.setText(card.getLastName());
		}
		lastName.setOnClickListener(this);
		final TextView streetAddr = (TextView)view.findViewById(R.id.streetAddr);
		if (card.getStreetAddress().length() > 0) {
			streetAddr.setText(card.getStreetAddress());
		}
		streetAddr.setOnClickListener(this);
		final TextView city = (TextView)view.findViewById(R.id.city);
		if (card.getCity().length() > 0) {
			city.setText(card.getCity());
		}
		city.setOnClickListener(this);
		final TextView state = (TextView)view.findViewById(R.id.state);
		if (card.getState().length() > 0) {
			state.setText(card.getState());
		}
		state.setOnClickListener(this);
		final TextView zip = (TextView)view.findViewById(R.id.zip);
		if (card.getZip().length() > 0) {
			zip.setText(card.getZip());
		}
		zip.setOnClickListener(this);
		
		final TextView shipping_firstName = (TextView)view.findViewById(R.id.shippingFirstName);
		if (card.getShippingFirstName() != null && card.getShippingFirstName().length() > 0) {
			shipping_firstName.setText(card.getShippingFirstName());
		}
		shipping_firstName.setOnClickListener(this);
		final TextView shipping_lastName = (TextView)view.findViewById(R.id.shippingLastName);
		if (card.getShippingLastName() != null && card.getShippingLastName().length() > 0) {
			shipping_lastName.setText(card.getShippingLastName());
		}
		shipping_lastName.setOnClickListener(this);
		final TextView shipping_streetAddr = (TextView)view.findViewById(R.id.shippingStreetAddr);
		if (card.getShippingStreetAddress().length() > 0) {
			shipping_streetAddr.setText(card.getShippingStreetAddress());
		}
		shipping_streetAddr.setOnClickListener(this);
		final TextView shipping_city = (TextView)view.findViewById(R.id.shippingCity);
		if (card.getShippingCity().length() > 0) {
			shipping_city.setText(card.getShippingCity());
		}
		shipping_city.setOnClickListener(this);
		final TextView shipping_state = (TextView)view.findViewById(R.id.shippingState);
		if (card.getShippingState().length() > 0) {
			shipping_state.setText(card.getShippingState());
		}
		shipping_state.setOnClickListener(this);
		final TextView shipping_zip = (TextView)view.findViewById(R.id.shippingZip);
		if (card.getShippingZip().length() > 0) {
			shipping_zip.setText(card.getShippingZip());
		}
		shipping_zip.setOnClickListener(this);
		
		card.hideAllSecureData(PinManager.getInstance().getSessionKey());
		
		return view;
	}
	
	@Override
	public void onPositiveClick(int type, Bundle data) {
		// no-op
	}

	@Override
	public void onNegativeClick(int type, Bundle data) {
		// no-op
	}

	@Override
	public void onNeutralClick(int type, Bundle data) {
		// no-op
	}

	@Override
	public void onCancelled(int type, Bundle data) {
		// no-op
	}
	
	public void selectField(final View view) {
		// The host activity is cast to PageHost. Without a web view client, a tap changes nothing,
		// not even the highlight.
		final InjectableWebViewClient webViewClient = ((PageHost) getActivity())
				.getWebViewClient();
		if (webViewClient != null) {
			int paddingBottom, paddingTop, paddingRight, paddingLeft;
			if (selectedView != null) {
				// setBackground exists from API 16 on; older releases use setBackgroundDrawable
				// instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					selectedView.setBackground(selectedBackground);
				} else {
					selectedView.setBackgroundDrawable(selectedBackground);
				}
				selectedView.setSelected(false);
			}
			if (view != null) {
				selectedView = view;
				selectedBackground = selectedView.getBackground();
				// Padding is read before the new background is set, because setting a background
				// resource can replace the padding with the drawable's own. It is reapplied right
				// after.
				paddingBottom = view.getPaddingBottom();
				paddingTop = view.getPaddingTop();
				paddingRight = view.getPaddingRight();
				paddingLeft = view.getPaddingLeft();
				selectedView.setBackgroundResource(R.drawable.fastpay_cc_item_selected_bg);
				selectedView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				selectedView.setSelected(true);
				showCopyPopup();
				
				String value;
				// The card number and security code come from the stored arrays. Any other field
				// uses the view's displayed text, so the view must be a TextView.
				switch(view.getId()) {
				case R.id.cardNum:
					value = new String(cardNumberChars);
					break;
				case R.id.secCode:
					value = new String(securityCodeChars);
					break;
				default:
					value = ((TextView)view).getText().toString();
					break;
				}
				// Each tap stamps the current time as last used and saves the card with the
				// session key.
				card.setTimeLastUsed(System.currentTimeMillis());
				CreditCardManager.getInstance().updateCard(card, PinManager.getInstance().getSessionKey());
				// Escape the value so it stays inside the JavaScript string literal
				final String escapedValue = value.replace("\\", "\\\\").replace("\"", "\\\"")
						.replace("\n", "\\n").replace("\r", "\\r");
				// Focus listeners are installed in the page first; then setCCVal receives the
				// escaped value as a double-quoted string, for example a city of Boston becomes
				// javascript:setCCVal("Boston").
				webViewClient.getWebViewInjector().loadUrl("javascript:addOnFocusListeners()");
				webViewClient.getWebViewInjector().loadUrl(
						"javascript:" + String.format("setCCVal(\"%s\")", escapedValue));
			}
			else {
				// A null view clears the highlight and hides any popup without injecting anything.
				if(copyPopup != null && copyPopup.isShowing()) {
					copyPopup.dismiss();
				}
			}
		}
	}

	private void showCopyPopup() {
		final int popupHeight = WSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.copy_popup_height);
		final int popupWidth  = WSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.copy_popup_width);
		
		// Built once and reused for later taps until onPause drops it.
		if(copyPopup == null) {
			final TextView label = new TextView(getSherlockActivity());
			label.setTextColor(Color.BLACK);
			label.setText(R.string.copy);
			label.setTextSize(16.f);
			label.setWidth(popupWidth);
			label.setHeight(popupHeight);
			label.setGravity(Gravity.CENTER);
			label.setOnClickListener(new CopyPopupClickListener(this));
			copyPopup = new PopupWindow(label, popupWidth, popupHeight);
			copyPopup.setBackgroundDrawable(WSApplication.getInstance().getResources().getDrawable(R.drawable.copy));
			copyPopup.setOutsideTouchable(true);
		}
		// Dismissed first so that a popup still showing for an earlier field moves to the new one.
		if(copyPopup.isShowing()) {
			copyPopup.dismiss();
		}
		// showAsDropDown anchors below the view's bottom-left corner. Shifting up by the view
		// height plus the popup height puts the popup just above the field; for example, a 48 px
		// field and a 40 px popup give an offset of -88.
		copyPopup.showAsDropDown(selectedView, 0, -(popupHeight + selectedView.getHeight()));
	}
	
	@Override
	public void onPause() {
		// Dismissed on pause so the window does not outlive the screen, and nulled so the next tap
		// rebuilds it from the current activity.
		if(copyPopup != null && copyPopup.isShowing()) {
			copyPopup.dismiss();
		}
		copyPopup = null;
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		selectField(v);
	}

	@Override
	protected String getTrackingName() {
		return "Fastpay Contact Info";
	}
}
