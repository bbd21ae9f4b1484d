/*
 * Cancellable task that, when run, collapses a save-confirmation view with a height animation
 * given a duration argument of 300.
 */
package com.gardalio.mobile.android.fastpay;

import com.gardalio.mobile.android.animation.CollapseHeightAnimation;
import com.gardalio.mobile.android.views.SaveConfirmationView;

class ConfirmSuccessTask extends CancellableTask {
	final BrowserFragment fragment;
	final SaveConfirmationView confirmView;
	
	ConfirmSuccessTask(final BrowserFragment browserFragment, final SaveConfirmationView confirmView) {
		super(browserFragment);
		this.fragment = browserFragment;
		this.confirmView = confirmView;
	}

	@Override
	public void run() {
			// The animation starts without checking whether the task is still active.
			CollapseHeightAnimation ani = new CollapseHeightAnimation(confirmView, 300);
			confirmView.startAnimation(ani);
		}

}
