package com.gardalio.mobile.android.fastpay;

import android.content.Intent;
import android.view.View;

import com.gardalio.mobile.android.activity.CreditCardNumberEntryActivity;

/**
 * Focus listener that opens the number entry screen
 *
 */
class CardNumberFocusListener implements View.OnFocusChangeListener {

    /** The main fragment */
    final CreditCardDetailsFragment fragment;

    /**
     * Main constructor
     * 
     * @param ccdFragment - the fragment requiring the focus change listener
     */
    CardNumberFocusListener(CreditCardDetailsFragment ccdFragment) {
        fragment = ccdFragment;
    }

   
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus opens the entry screen; losing focus does nothing.
        if (hasFocus) {
            Intent i = new Intent(fragment.getActivity().getApplicationContext(),  CreditCardNumberEntryActivity.class);
            // Request code 3 returns the result as the security code, matching the value passed
            // in.
            i.putExtra("requestCode", 3);
            i.putExtra("alreadyEntered", fragment.securityCode); 
            fragment.startActivityForResult(i, 3);
        }
    }
}
