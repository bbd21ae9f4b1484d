/*
 * Keeps the dialog's currentYear in step with the year picker's title and then refreshes the
 * picker arrows.
 */
package com.gardalio.mobile.android.fastpay;

import com.gardalio.mobile.android.interfaces.TitleListener;

class YearPickListener implements TitleListener
{
    final DatePickerFragment owner;

    YearPickListener(DatePickerFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onTitleChanged(String newTitle)
    {
        // The title must parse as an integer, or parseInt throws NumberFormatException before the
        // arrows are updated.
        owner.currentYear = Integer.parseInt(newTitle);
        owner.updateArrows();
    }
}
