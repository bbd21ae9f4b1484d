/*
 * Calls updateArrows on the owning picker dialog whenever the month title changes; the new title
 * itself is not used.
 */
package com.gardalio.mobile.android.fastpay;

import com.gardalio.mobile.android.interfaces.TitleListener;

class MonthPickListener implements TitleListener
{
    final DatePickerFragment owner;

    MonthPickListener(DatePickerFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onTitleChanged(String newTitle)
    {
        owner.updateArrows();
    }
}
