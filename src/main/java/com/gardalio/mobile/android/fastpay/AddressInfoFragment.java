/*
 * Shows the billing or shipping name and address of one stored card and lets the user tap a field
 * to send its value to the page in the browser. The card key and the billing/shipping flag come
 * from the arguments set by newInstance. onCreateView loads the card from CreditCardManager, fills
 * six text fields from the matching set of getters and routes each field's click to
 * onFieldSelected. That method moves the selection highlight, places the copy button beside the
 * field, stamps and saves the card's last-used time, and injects the value through the host's web
 * view client. The selected view and its saved background persist between taps so the highlight
 * can move.
 */
package com.gardalio.mobile.android.fastpay;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

public class AddressInfoFragment extends ChildStackFragment implements View.OnClickListener {
	
	/**
	 * Loaded in onCreateView and reused by onFieldSelected to stamp and save the last-used time.
	 */
	private CreditCardSecureData card;
	private String selectedCardKey;
	private boolean isShipping;
	/**
	 * Background the selected field had before the selected drawable was applied; it is put back
	 * when another field is tapped.
	 */
	private Drawable highlightBackground;
	/**
	 * Field currently highlighted, or null before the first tap.
	 */
	private View selectedView;
	
	public static AddressInfoFragment newInstance(String selectedCard, boolean isShipping) {
		AddressInfoFragment forRet = new AddressInfoFragment();
		Bundle args = new Bundle();
		args.putString("selectedCardKey", selectedCard);
		args.putBoolean("isShippingKey",isShipping);
		forRet.setArguments(args);
		// Retaining the instance keeps the loaded card and selection state across activity
		// recreation.
		forRet.setRetainInstance(true);
		return forRet;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fastpay_card_details_addressinfo, null);
		// Right icon toggles fastpay through the parent, left arrow pops back, and the copy button
		// only hides itself when tapped.
		view.findViewById(R.id.rightIcon).setOnClickListener(new AddressInfoNextListener(this));
		ImageView leftIcon = (ImageView)view.findViewById(R.id.leftIcon);
		leftIcon.setImageResource(R.drawable.fp_arrow);
		leftIcon.setOnClickListener(new AddressInfoBackListener(this));
		view.findViewById(R.id.copy).setOnClickListener(new AddressInfoHideListener(this));
		
		TextView firstName;
		TextView lastName;
		TextView streetAddr;
		TextView city;
		TextView state;
		TextView zip;
		
		selectedCardKey = getArguments().getString("selectedCardKey");
		isShipping = getArguments().getBoolean("isShippingKey");
		
		// The key must name a stored card and each getter below must return non-null text, since
		// length() is called on every result.
		card = CreditCardManager.getInstance().getCard(selectedCardKey);
		// The billing branch reads the plain getters and the shipping branch the getShipping ones;
		// an empty value leaves the layout's own text in place.
		if (!isShipping) {
			
			firstName = (TextView)view.findViewById(R.id.firstName);
			if (card.getFirstName().length() > 0) {
				firstName.setText(card.getFirstName());
			}
			firstName.setOnClickListener(this);
			
			lastName = (TextView)view.findViewById(R.id.lastName);
			if (card.getLastName().length() > 0) {
				lastName.setText(card.getLastName());
			}
			lastName.setOnClickListener(this);
			
			streetAddr = (TextView)view.findViewById(R.id.streetAddr);
			if (card.getStreetAddress().length() > 0) {
				streetAddr.setText(card.getStreetAddress());
			}
			streetAddr.setOnClickListener(this);
			
			city = (TextView)view.findViewById(R.id.city);
			if (card.getCity().length() > 0) {
				city.setText(card.getCity());
			}
			city.setOnClickListener(this);
			
			state = (TextView)view.findViewById(R.id.state);
			if (card.getState().length() > 0) {
				state.setText(card.getState());
			}
			state.setOnClickListener(this);
			
			zip = (TextView)view.findViewById(R.id.zip);
			if (card.getZip().length() > 0) {
				zip.setText(card.getZip());
			}
			zip.setOnClickListener(this);
		} else {
			
			firstName = (TextView)view.findViewById(R.id.firstName);
			if (card.getShippingFirstName().length() > 0) {
				firstName.setText(card.getShippingFirstName());
			}
			firstName.setOnClickListener(this);
			
			lastName = (TextView)view.findViewById(R.id.lastName);
			if (card.getShippingLastName().length() > 0) {
				lastName.setText(card.getShippingLastName());
			}
			lastName.setOnClickListener(this);
			
			streetAddr = (TextView)view.findViewById(R.id.streetAddr);
			if (card.getShippingStreetAddress().length() > 0) {
				streetAddr.setText(card.getShippingStreetAddress());
			}
			streetAddr.setOnClickListener(this);
			
			city = (TextView)view.findViewById(R.id.city);
			if (card.getShippingCity().length() > 0) {
				city.setText(card.getShippingCity());
			}
			city.setOnClickListener(this);
			
			state = (TextView)view.findViewById(R.id.state);
			if (card.getShippingState().length() > 0) {
				state.setText(card.getShippingState());
			}
			state.setOnClickListener(this);
			
			zip = (TextView)view.findViewById(R.id.zip);
			if (card.getShippingZip().length() > 0) {
				zip.setText(card.getShippingZip());
			}
			zip.setOnClickListener(this);
		}
		return view;
	}
	
	/**
	 * Does nothing when the host activity, which must implement PageHost, has no web view client.
	 */
	public void onFieldSelected(View view) {
		InjectableWebViewClient injectable = ((PageHost)getActivity()).getWebViewClient();
		if(injectable != null) {
			// Restores the previous field's own background; setBackground exists only from API 16,
			// so older devices use setBackgroundDrawable.
			if(selectedView != null) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					selectedView.setBackground(highlightBackground);
				} else {
					selectedView.setBackgroundDrawable(highlightBackground);
				}
				selectedView.setSelected(false);
			}
			
			View copy = getView().findViewById(R.id.copy);
			if(view != null) {
				selectedView = view;
				// Saved before the selected drawable replaces it, so the next tap can restore it.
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

				// The cast assumes every view wired to this handler is a TextView; an empty value
				// hides the copy button and skips both saving and injection.
				String value = ((TextView)view).getText().toString();
				if (TextUtils.isEmpty(value)) {
					copy.setVisibility(View.GONE);
				} else {
					positionCopyButton();

					// The card is stamped and saved only when a value is actually sent, using the
					// current session key from PinManager.
					card.setTimeLastUsed(System.currentTimeMillis());
					CreditCardManager.getInstance().updateCard(card, PinManager.getInstance().getSessionKey());
					
					// escape the value so it stays inside the script's string literal
					String escaped = value.replace("\\", "\\\\").replace("\"", "\\\"");
					// Two script URLs load in order, focus listeners first and then the value; for
					// example 5th "Ave" is escaped to 5th \"Ave\" and sent as setCCVal("5th
					// \"Ave\"").
					injectable.getWebViewInjector().loadUrl("javascript:addOnFocusListeners()");
					injectable.getWebViewInjector().loadUrl("javascript:"+ String.format("setCCVal(\"%s\")", escaped));
				}
			} else {
				// A null view only hides the copy button; the previous field was already
				// un-highlighted above, though selectedView still refers to it.
				copy.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Anchors the copy button to the bottom-right of the selected field when that field's parent
	 * is a RelativeLayout, otherwise to the parent view, so the button must sit in the same
	 * RelativeLayout as the anchor. Margins come from dimension resources truncated to whole
	 * pixels.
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
		onFieldSelected(v);		
	}

	/**
	 * Screen name the base class sends to analytics on each resume.
	 */
	@Override
	protected String getTrackingName() {
		return "Fastpay Contact Info";
	}
}
