package com.gardalio.mobile.android.views;

/**
 * Runnable for scrolling to the end of the credit card number field
 *
 */
class ScrollToEndRunnable implements Runnable {
  final CreditCardNumberBoxView view;

  ScrollToEndRunnable(CreditCardNumberBoxView view) {
    this.view = view;
  }

  @Override
  public void run() {
    // The large offset moves the view past its end, which shows the tail of the number.
    view.scrollTo(view.getRight() + 100000, 0);
  }
}
