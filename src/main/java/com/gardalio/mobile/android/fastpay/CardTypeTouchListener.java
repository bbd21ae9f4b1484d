/*
 * Opens CreditCardNumberEntryActivity with request code 12 when a finger presses a view that
 * already has focus. It passes the fragment's cardNumber and the card type selected in the
 * fragment's cardType spinner, and the result returns to the fragment under that code.
 */
package com.gardalio.mobile.android.fastpay;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.CreditCardNumberEntryActivity;

class CardTypeTouchListener implements View.OnTouchListener{

	final CreditCardDetailsFragment fragment;

	CardTypeTouchListener(CreditCardDetailsFragment ccdFragment){
		fragment = ccdFragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if ( event.getAction() == MotionEvent.ACTION_DOWN && v.isFocused() ){
			Intent i = new Intent(fragment.getActivity().getApplicationContext(),  CreditCardNumberEntryActivity.class);
			i.putExtra("requestCode", 12);
			i.putExtra("alreadyEntered", fragment.cardNumber);
			// The spinner's selected item is cast to String, so the spinner's adapter must return
			// String items, or this throws ClassCastException.
			i.putExtra("creditCardType", (String)((Spinner)fragment.getView().findViewById(R.id.cardType)).getSelectedItem());
			fragment.startActivityForResult(i, 12);
			return true;
		}
		else{
			return false;
		}

	}
}
