/*
 * Refresh action that pops all entries off the owning BrowserFragment's child back stack, then
 * sets that fragment's fragmentVisibility to View.GONE.
 */
package com.gardalio.mobile.android.fastpay;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.gardalio.mobile.android.interfaces.Refreshable;

class ClearBackStackReset implements Refreshable {
		final BrowserFragment owner;
		
		ClearBackStackReset (BrowserFragment owner) {
			this.owner = owner;
		}
		
        @Override
        public void refresh () {
            owner.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            owner.fragmentVisibility = View.GONE;
        }
    }
