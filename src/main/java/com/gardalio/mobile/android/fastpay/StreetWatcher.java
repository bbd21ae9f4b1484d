/*
 * Copies the street field into the shipping street field while ShippingAddressCopier has this
 * watcher attached to R.id.streetAddress.
 */
package com.gardalio.mobile.android.fastpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.aol.mobile.onepoint.R;

class StreetWatcher implements TextWatcher
{
    final ShippingAddressCopier owner;

    StreetWatcher(ShippingAddressCopier owner)
    {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        EditText stb = (EditText) owner.rootView.findViewById(R.id.shippingStreetAddress);
        // The new text arrives whole in s, so the shipping field is overwritten entirely, even
        // when it was disabled by the copier.
        stb.setText(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
