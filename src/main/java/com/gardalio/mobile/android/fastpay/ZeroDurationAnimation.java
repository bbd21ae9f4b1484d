/*
 * Animation subclass that overrides nothing and holds an unused fragment reference.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.animation.Animation;

class ZeroDurationAnimation extends Animation {

	@SuppressWarnings("unused")
	final ChooseAccountTypeFragment fragment;

	ZeroDurationAnimation(ChooseAccountTypeFragment fragment) {
		this.fragment = fragment;

	}
}
