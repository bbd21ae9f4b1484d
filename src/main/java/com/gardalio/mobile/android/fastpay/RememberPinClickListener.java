package com.gardalio.mobile.android.fastpay;

import android.view.View;

import com.gardalio.mobile.android.security.PinManager;

/**
 * Prompts under PIN_TIMEOUT_SET, so a successful result opens the timeout choices.
 */
class RememberPinClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    RememberPinClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        PinManager.getInstance().promptPinForFragment(owner, SettingsFragment.PIN_TIMEOUT_SET);
    }
}
