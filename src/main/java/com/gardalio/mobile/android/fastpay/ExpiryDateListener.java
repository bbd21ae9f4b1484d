/*
 * Receives a chosen expiry date and writes it into the fragment's month and year fields, then
 * moves focus to the security code if that field is still empty.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;
import android.widget.EditText;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.interfaces.ScrollListener;

class ExpiryDateListener implements ScrollListener {

  final CreditCardDetailsFragment fragment;
  
  ExpiryDateListener(CreditCardDetailsFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onDateSet(int month, int year) {
      // Month and year are zero-padded: month 3 and year 2027 become "03" and "2027".
      View view = fragment.getView();
      ((EditText)view.findViewById(R.id.expMonth)).setText(String.format("%02d",month));
      ((EditText)view.findViewById(R.id.expYear)).setText(String.format("%04d",year));
      EditText securityCodeView = (EditText)view.findViewById(R.id.securityCode);
      if (securityCodeView.getText().toString().length() == 0) {
          securityCodeView.requestFocus();
      }
  }

}
