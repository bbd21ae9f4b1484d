/*
 * Focus listener that, on gaining focus, opens CreditCardNumberEntryActivity for a result with
 * request code 12, passing the card number already entered and the card type chosen in the
 * spinner.
 */
package com.gardalio.mobile.android.fastpay;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.CreditCardNumberEntryActivity;

class CardTypeFocusListener implements View.OnFocusChangeListener {
  
  final CreditCardDetailsFragment fragment;
  
  CardTypeFocusListener(CreditCardDetailsFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
      // Losing focus does nothing; the result returns to the fragment's onActivityResult under
      // code 12.
      if (hasFocus) {
          Intent i = new Intent(
              fragment.getActivity().getApplicationContext(), CreditCardNumberEntryActivity.class);
          i.putExtra("requestCode", 12);
          i.putExtra(
              "alreadyEntered", fragment.cardNumber);
          View view = fragment.getView();
          Spinner typeView = (Spinner)view.findViewById(R.id.cardType);
          // The spinner's items must be Strings for this cast.
          String selectedType = (String) typeView.getSelectedItem();
          i.putExtra("creditCardType", selectedType);
          fragment.startActivityForResult(i, 12);
      }
  }
}
