/*
 * Confirms a DatePickerFragment choice by sending the one-based month and the year to the owner's
 * listener, then closes the dialog.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class DialogOkListener implements View.OnClickListener {
    final  DatePickerFragment owner;

    // Constructor
    DialogOkListener(DatePickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.listener.onDateSet( owner.monthPicker.getValue() + 1, // month: users see January as 1 instead of 0
                owner.yearPicker.getValue());
        owner.getDialog().dismiss();
    }
};
