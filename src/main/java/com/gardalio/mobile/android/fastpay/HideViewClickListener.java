/*
 * Click listener that sets the clicked view to GONE. ContactInfoFragment attaches it to its copy
 * button, so tapping copy hides that button.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {
    final ContactInfoFragment fragment;

    HideViewClickListener(ContactInfoFragment contactinfofragment) {
        super();
        fragment = contactinfofragment;
    }
    @Override
    public void onClick(View v){
        v.setVisibility(View.GONE);
    }
}
