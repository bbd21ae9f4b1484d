/*
 * Click listener that casts the fragment's parent to BrowserFragment and toggles Fastpay on it;
 * ContactInfoFragment attaches it to its right icon.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class ToggleFastpayClickListener implements View.OnClickListener {
    final ContactInfoFragment fragment;

    ToggleFastpayClickListener(ContactInfoFragment contactinfofragment) {
        super();
        fragment = contactinfofragment;
    }

    @Override
    public void onClick(View v) {
        ((BrowserFragment)fragment.getParentFragment()).toggleFastpay();
    }
}
