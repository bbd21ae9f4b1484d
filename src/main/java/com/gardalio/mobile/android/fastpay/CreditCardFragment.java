/*
 * Shows one stored card's name, number, security code, expiry and type and lets the user tap a
 * field to send it to the page in the browser. onCreateView loads the card, reveals its secure
 * data with the session key, keeps the number and code as char arrays, fills the fields and hides
 * the secure data again before returning. onCardFieldSelected highlights the tapped field,
 * positions the copy button beside it, picks the value to send, saves the last-used time and
 * injects the value through the host's web view client. The selected view and its old background
 * persist between taps so the highlight can move.
 */
package com.gardalio.mobile.android.fastpay;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.bizdata.CreditCardManager;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;
import com.gardalio.mobile.android.browser.InjectableWebViewClient;
import com.gardalio.mobile.android.interfaces.PageHost;
import com.gardalio.mobile.android.security.PinManager;

public class CreditCardFragment extends ChildStackFragment implements View.OnClickListener {
	
	private CreditCardSecureData card;
	private String selectedCardKey;
	/**
	 * Taken from getSecureData while the data was revealed; onCardFieldSelected sends these for
	 * the number and code instead of reading the on-screen text.
	 */
	private char[] cardNumberChars;
	private char[] securityCodeChars;
	/**
	 * Background the selected field had before highlighting; it is put back when another field is
	 * tapped.
	 */
	private Drawable highlightBackground;
	/**
	 * Field currently highlighted, or null before the first tap.
	 */
	private View selectedView;
	
	public static CreditCardFragment newInstance(String selectedCard) {
		CreditCardFragment forRet = new CreditCardFragment();
		Bundle args = new Bundle();
		args.putString("selectedCardKey", selectedCard);
		forRet.setArguments(args);
		forRet.setRetainInstance(true);
		return forRet;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fastpay_card_details_creditcardinfo, null);
		view.findViewById(R.id.rightIcon).setOnClickListener(new CardNextListener(this));
		ImageView leftIcon = (ImageView)view.findViewById(R.id.leftIcon);
		leftIcon.setImageResource(R.drawable.fp_arrow);
		leftIcon.setOnClickListener(new CardBackListener(this));
		view.findViewById(R.id.copy).setOnClickListener(new CardHideListener(this));
		
		selectedCardKey = getArguments().getString("selectedCardKey");
		card = CreditCardManager.getInstance().getCard(selectedCardKey);
		// showAllSecureData must run before the number and code are read, and hideAllSecureData at
		// the end of this method reverses it; both use the current session key.
		card.showAllSecureData(PinManager.getInstance().getSessionKey());
		TextView cardName = (TextView)view.findViewById(R.id.cardName);
		cardName.setText(card.getCardName());
		cardName.setOnClickListener(this);
		TextView cardNum = (TextView)view.findViewById(R.id.cardNum);
		cardNumberChars = card.getCardNumber().getSecureData();
		cardNum.setText(String.valueOf(cardNumberChars));
		cardNum.setOnClickListener(this);
		TextView secCode = (TextView)view.findViewById(R.id.secCode);
		securityCodeChars = card.getSecurityCode().getSecureData();
		secCode.setText(String.valueOf(securityCodeChars));
		secCode.setOnClickListener(this);
		TextView expMonth = (TextView)view.findViewById(R.id.expMonth);
		expMonth.setText(card.getExpirationMonth());
		expMonth.setOnClickListener(this);
		TextView expYear = (TextView)view.findViewById(R.id.expYear);
		expYear.setText(card.getExpirationYear());
		expYear.setOnClickListener(this);
		TextView cardType = (TextView)view.findViewById(R.id.cardTypeText);
		cardType.setText(card.getTypeOfCard());
		cardType.setOnClickListener(this);
		card.hideAllSecureData(PinManager.getInstance().getSessionKey());
		return view;
	}
	
	/**
	 * Does nothing when the host activity, which must implement PageHost, has no web view client.
	 */
	public void onCardFieldSelected(View view) {
		InjectableWebViewClient injectable = ((PageHost)getActivity()).getWebViewClient();
		if(injectable != null) {
			if(selectedView != null) {
				// setBackground exists only from API 16, so older devices restore the saved
				// background with setBackgroundDrawable.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					selectedView.setBackground(highlightBackground);
				} else {
					selectedView.setBackgroundDrawable(highlightBackground);
				}
				selectedView.setSelected(false);
			}
			
			if(view != null) {
				selectedView = view;
				highlightBackground = selectedView.getBackground();
	
				// Padding is read first and reapplied after setBackgroundResource, because setting
				// a background can replace a view's padding with the drawable's.
				int bottomPadding = view.getPaddingBottom();
				int topPadding = view.getPaddingTop();
				int rightPadding = view.getPaddingRight();
				int leftPadding = view.getPaddingLeft();
				selectedView.setBackgroundResource(R.drawable.fastpay_cc_item_selected_bg);
				selectedView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
				selectedView.setSelected(true);

				// Unlike the address screen, the copy button is shown and the value sent even when
				// the value is empty.
				positionCopyButton();
				String value;
				// Number and security code come from the char arrays held since onCreateView; any
				// other field sends its displayed text, which assumes it is a TextView.
				switch(view.getId()) {
					case R.id.cardNum :
						value = new String(cardNumberChars);
						break;
					case R.id.secCode :
						value = new String(securityCodeChars);
						break;
					default :
						value = ((TextView)view).getText().toString();
						break;
				}

				// Stamps the card with the current time and saves it with the session key from
				// PinManager before the value is injected.
				card.setTimeLastUsed(System.currentTimeMillis());
				CreditCardManager.getInstance().updateCard(card, PinManager.getInstance().getSessionKey());
	
				// escape the value so it stays inside the script's string literal
				String escaped = value.replace("\\", "\\\\").replace("\"", "\\\"");
				// Focus listeners are attached first, then the value is set; for example 12"3 is
				// escaped to 12\"3 and sent as setCCVal("12\"3").
				injectable.getWebViewInjector().loadUrl("javascript:addOnFocusListeners()");
				injectable.getWebViewInjector().loadUrl("javascript:"+ String.format("setCCVal(\"%s\")", escaped));
			} else {
				// A null view only hides the copy button; the previous field was already
				// un-highlighted above.
				getView().findViewById(R.id.copy).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Anchors the copy button bottom-right to the selected field when its parent is a
	 * RelativeLayout, otherwise to that parent, with margins from dimension resources truncated to
	 * whole pixels.
	 */
	private void positionCopyButton() {
		TextView copy = (TextView)getView().findViewById(R.id.copy);
		RelativeLayout.LayoutParams copyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(selectedView.getParent() instanceof RelativeLayout) {
			copyLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, selectedView.getId());
		} else {
			copyLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, ((View)selectedView.getParent()).getId());
		}
		copyLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.fastpay_copy_right_spacing);
		if(selectedView.getParent() instanceof RelativeLayout) {
			copyLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, selectedView.getId());
		} else {
			copyLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ((View)selectedView.getParent()).getId());
		}
		copyLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.fastpay_copy_bot_spacing);
		copy.setLayoutParams(copyLayoutParams);
		copy.setVisibility(View.VISIBLE);
	}

	/**
	 * This screen ignores every dialog result.
	 */
	@Override
	public void onPositiveClick(int dialogId, Bundle dialogInput) {
	}

	@Override
	public void onNegativeClick(int dialogId, Bundle dialogInput) {
	}

	@Override
	public void onNeutralClick(int dialogId, Bundle dialogInput) {
	}

	@Override
	public void onCancelled(int dialogId, Bundle dialogInput) {
		
	}

	@Override
	public void onClick(View v) {
		onCardFieldSelected(v);	
	}

	/**
	 * Screen name the base class sends to analytics on each resume.
	 */
	@Override
	protected String getTrackingName() {
		return "Fastpay Contact Info";
	}
}
