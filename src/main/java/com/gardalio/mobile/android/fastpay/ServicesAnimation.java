package com.gardalio.mobile.android.fastpay;

import android.view.animation.Animation;

/**
 * Animation bound to an account list fragment
 * 
 */
class ServicesAnimation extends Animation {

    /** The owning fragment */
    final AccountListFragment owner;

    /**
     * Constructor
     * 
     * @param parent - The owning fragment
     */
    ServicesAnimation(AccountListFragment parent) {
        // Plain animation that only records its owning fragment.
        super();
        owner = parent;
    }

}
