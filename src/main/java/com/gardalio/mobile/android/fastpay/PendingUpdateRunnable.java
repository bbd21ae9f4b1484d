package com.gardalio.mobile.android.fastpay;

/**
 * Posted work that saves the fragment's card once the PIN has been entered, reading the card at
 * run time, not at posting time.
 */
class PendingUpdateRunnable implements Runnable {

  final CreditCardDetailsFragment fragment;
  
  PendingUpdateRunnable(CreditCardDetailsFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void run() {
      fragment.saveCard(fragment.card);
  }
 
}
