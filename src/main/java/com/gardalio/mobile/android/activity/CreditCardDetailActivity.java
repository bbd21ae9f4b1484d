/*
 * Shows the credit card details fragment for the card key in the "selectedKey" extra, fading it
 * in, with the up button enabled.
 */
package com.gardalio.mobile.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.fastpay.CreditCardDetailsFragment;

public class CreditCardDetailActivity extends WSActivity
{
	@Override
	public void onCreateActivity(Bundle savedInstanceState)
	{
		this.setContentViewWithTitle(R.layout.fragment_activity_layout, R.string.credit_cards);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentTransaction transaction;
// Adding only on first creation avoids a duplicate after recreation, when the fragment manager
// restores the tagged fragment.
if (savedInstanceState == null)
{
		CreditCardDetailsFragment detailFrag = CreditCardDetailsFragment.newInstance(false, true, getIntent().getStringExtra("selectedKey"));

		transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_container, detailFrag, "CCAddFragmentTag");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}
	}
}
