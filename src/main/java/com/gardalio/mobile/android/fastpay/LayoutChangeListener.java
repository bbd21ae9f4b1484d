/*
 * Global layout listener that hides the Fastpay overlay without animation when the root view is
 * taller than the content view by more than fastpay_keyboard_detect_height. That gap is taken to
 * mean the soft keyboard is open.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;
import android.view.ViewTreeObserver;

import com.aol.mobile.onepoint.R;

class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BrowserFragment fragment;
    final View contentView;

    LayoutChangeListener(BrowserFragment browserfragment, View view) {
        super();
        fragment = browserfragment;
        contentView = view;
    }

    @Override
    public void onGlobalLayout() {
        int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();
        int keyboardDetectHeight = fragment.getResources().getDimensionPixelSize(R.dimen.fastpay_keyboard_detect_height);
        if(!fragment.creditCardRequested && heightDiff > keyboardDetectHeight && fragment.isOverlayFragmentShown()) {
        	fragment.hideFastpayNoAnimation();
        }
        // A pending card request blocks the hide for one layout pass only, since the flag is
        // cleared on every callback. For example, a root of 1920 and a view of 1100 give a
        // difference of 820, which hides the overlay if the threshold is smaller and no card was
        // requested.
        fragment.creditCardRequested = false;
    }
}
