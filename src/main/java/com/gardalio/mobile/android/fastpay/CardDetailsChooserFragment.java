/*
 * Menu screen for one stored card, from which the user opens its contact, card, billing or
 * shipping details. The card key arrives in the arguments set by newInstance, is read back in
 * onCreateView and is passed on to whichever detail fragment onClick creates. That fragment
 * replaces this one in the parent's child stack, which must be a ChildStackFragment, and the
 * transaction goes on the back stack so back returns here.
 */
package com.gardalio.mobile.android.fastpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aol.mobile.onepoint.R;

public class CardDetailsChooserFragment extends ChildStackFragment implements View.OnClickListener {
	
	private String selectedCardKey;
	
	public static CardDetailsChooserFragment newInstance(String selectedCard) {
		CardDetailsChooserFragment forRet = new CardDetailsChooserFragment();
		Bundle args = new Bundle();
		args.putString("selectedCardKey", selectedCard);
		forRet.setArguments(args);
		forRet.setRetainInstance(true);
		return forRet;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root layout_ attributes are not applied
		// against a parent.
		View view = inflater.inflate(R.layout.fastpay_card_details_chooser, null);
		selectedCardKey = getArguments().getString("selectedCardKey");

		view.findViewById(R.id.contactInfo).setOnClickListener(this);
		view.findViewById(R.id.creditCard).setOnClickListener(this);
		view.findViewById(R.id.billingInfo).setOnClickListener(this);
		view.findViewById(R.id.shippingInfo).setOnClickListener(this);
		
		// Right icon toggles fastpay through the parent fragment and the left arrow pops this
		// screen.
		view.findViewById(R.id.rightIcon).setOnClickListener(new ChooserNextListener(this));
		ImageView leftIcon = (ImageView)view.findViewById(R.id.leftIcon);
		leftIcon.setImageResource(R.drawable.fp_arrow);
		leftIcon.setOnClickListener(new ChooserBackListener(this));
		
		return view;
	}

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
		int childId = v.getId();
		ChildStackFragment childFragment = null;
		String tag = "";
		// Billing and shipping both open AddressInfoFragment under the same tag, told apart only
		// by the isShipping flag; any other id leaves childFragment null and the click does
		// nothing.
		switch(childId) {
			case R.id.contactInfo :
				childFragment = ContactInfoFragment.newInstance(selectedCardKey);
				tag = "FastpayContactInfoTag";
				break;
			case R.id.creditCard :
				childFragment = CreditCardFragment.newInstance(selectedCardKey);
				tag = "FastpayCardDetailsTag";
				break;
			case R.id.billingInfo :
				childFragment = AddressInfoFragment.newInstance(selectedCardKey, false);
				tag = "FastpayAddressInfoTag";
				break;
			case R.id.shippingInfo :
				childFragment = AddressInfoFragment.newInstance(selectedCardKey, true);
				tag = "FastpayAddressInfoTag";
				break;
		}
		if(childFragment != null) {
			((ChildStackFragment)getParentFragment()).replaceChildFragment(this, childFragment, tag);
		}
	}

	@Override
	protected String getTrackingName() {
		return "Fastpay Chooser";
	}
}
