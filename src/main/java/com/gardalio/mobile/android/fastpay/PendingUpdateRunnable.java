package com.gardalio.mobile.android.fastpay;

/**
 * Posted work that shows the security code for the fragment's card at run time, not at posting
 * time.
 */
class PendingUpdateRunnable implements Runnable {

  final CreditCardDetailsFragment fragment;
  
  PendingUpdateRunnable(CreditCardDetailsFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void run() {
      fragment.showSecurityCode(fragment.card);
  }
 
}
