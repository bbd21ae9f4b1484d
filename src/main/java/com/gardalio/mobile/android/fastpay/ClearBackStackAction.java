/*
 * When refreshed, empties the owning BrowserFragment's child back stack and records its child area
 * as View.GONE.
 */
package com.gardalio.mobile.android.fastpay;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.gardalio.mobile.android.interfaces.Refreshable;

class ClearBackStackAction implements Refreshable {
		final BrowserFragment owner;
		
		ClearBackStackAction (BrowserFragment owner) {
			this.owner = owner;
		}
		
        @Override
        public void refresh () {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and the pop itself runs
            // asynchronously.
            owner.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            owner.fragmentVisibility = View.GONE;
        }
    }
