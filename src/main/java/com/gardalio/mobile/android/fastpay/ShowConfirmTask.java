package com.gardalio.mobile.android.fastpay;

import android.view.View;

import com.gardalio.mobile.android.animation.CollapseHeightAnimation;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.views.SaveConfirmationView;

/**
 * Collapses the save confirmation view with a 300 ms animation.
 */
class ShowConfirmTask extends CancellableTask {
	final BrowserFragment fragment;
	final SaveConfirmationView confirmView;
	
	ShowConfirmTask(final BrowserFragment browserFragment, final SaveConfirmationView confirmView) {
		super(browserFragment);
		this.fragment = browserFragment;
		this.confirmView = confirmView;
	}

	@Override
	public void run() {
			CollapseHeightAnimation ani = new CollapseHeightAnimation(confirmView, 300);
			confirmView.startAnimation(ani);
			
			// The timed-out event is only tracked when the view is visible and the task is still
			// active, so a cancelled task tracks nothing.
			if (confirmView.getVisibility() == View.VISIBLE && active) {
				Tracker.getInstance().trackConfirmTimedOut();
			}
		}

}
