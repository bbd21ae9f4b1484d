/*
 * A Runnable that CreditCardListFragment posts with a delay to open the selected card's detail
 * screen.
 */
package com.gardalio.mobile.android.fastpay;

class OpenCardTask implements Runnable
{
    final CreditCardListFragment owner;

    OpenCardTask(CreditCardListFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.openCardDetail();
    }
}
