/*
 * Click listener for ContactInfoFragment's back arrow that pops the top entry off the fragment's
 * manager back stack.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class PopBackStackClickListener implements View.OnClickListener {
    final ContactInfoFragment fragment;

    PopBackStackClickListener(ContactInfoFragment contactinfofragment) {
        super();
        fragment = contactinfofragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getFragmentManager().popBackStack();
    }
}
