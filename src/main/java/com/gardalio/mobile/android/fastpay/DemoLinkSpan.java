package com.gardalio.mobile.android.fastpay;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.gardalio.mobile.android.activity.CreditCardIntroActivity;

/**
 * the span of text that is a link to the intro screen
 */
class DemoLinkSpan extends ClickableSpan
{
	final CreditCardListFragment owner;
	
	DemoLinkSpan(CreditCardListFragment owner)
	{
		this.owner = owner;
	}
	
    @Override
    public void onClick(View widget)
    {
        Intent intent = new Intent(owner.getSherlockActivity(), CreditCardIntroActivity.class);
        owner.startActivity(intent);
    }
}
