/*
 * Highlights the touched view through the fragment when the finger lifts, and consumes only that
 * event.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.MotionEvent;
import android.view.View;

/**
 * Highlights the touched field when the touch is released
 * 
 */

class ServicesTouchListener implements View.OnTouchListener {

    /** The owning fragment */
    final CreditCardDetailsFragment fragment;

    ServicesTouchListener(CreditCardDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Returning false on ACTION_DOWN leaves the press to the view. The later ACTION_UP reaches
        // this listener only if the view's own handling claims the gesture.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            fragment.highlightField(v);
            return true;
        }
        return false;
    }

}
