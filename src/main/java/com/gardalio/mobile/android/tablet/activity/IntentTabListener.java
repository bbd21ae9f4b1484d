package com.gardalio.mobile.android.tablet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.views.TabListener;
import com.gardalio.mobile.android.views.VerticalTab;

/**
 * Helper class to start activity when particular tab is selected.
 * This class is used only for the {@link HomeActivity}
 *
 */
class IntentTabListener implements TabListener {
    
    /**
     * Activity that starts the activity launched by the tab. 
     */
    final HomeActivity activity;
    
    /**
     * Intent used to launch the activity. 
     */
    private Intent intent;
    
    /**
     * True, if activity is to be launched for result. 
     */
    private boolean startForResult;
    
    /**
     * Request code. 
     * @see Activity#startActivityForResult()
     */
    private int requestCode;

    public IntentTabListener(final HomeActivity activity, final Intent intent) {
	this.activity = activity;
	this.intent = intent;
    }

    @Override
    public void onTabSelected(final VerticalTab tab, final FragmentTransaction ft, final boolean fromRestore) {
    	// The sync tab is tracked and blocked when offline; other tabs launch without a check.
    	if(intent.getComponent().getClassName().equals(com.gardalio.mobile.android.tablet.activity.SyncActivity.class.getName())) {
            Tracker.getInstance().trackSyncClicked();
            if(!WSApplication.getInstance().isNetworkAvailable()){
			WSApplication.getInstance().showNoInternetError(this.activity);
			return;
		    }
        }
    	// startForResult is never set here, so the plain start is always used.
    	if (!startForResult)
            activity.startActivity(intent);
        else activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onTabUnselected(final VerticalTab tab, final FragmentTransaction ft, final boolean fromRestore) {
        
    }

    @Override
    public void onTabReselected(final VerticalTab tab, final FragmentTransaction ft, final boolean fromRestore) {
        
    }

	/**
	 * Intent tabs ignore url and bundle data and launch the same activity.
	 */
	@Override
	public void onTabSelected(VerticalTab tab, FragmentTransaction ft,
			String url, boolean fromRestore) {
		onTabSelected(tab, ft, fromRestore);
	}

	@Override
	public void onTabSelected(VerticalTab tab, FragmentTransaction ft,
			boolean newTab, Bundle args, boolean fromRestore) {
		onTabSelected(tab, ft, fromRestore);
	}
}
