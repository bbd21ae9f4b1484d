package com.gardalio.mobile.android.tablet.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragment;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.tablet.fragment.TabbedBrowserFragment;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.views.TabListener;
import com.gardalio.mobile.android.views.VerticalTab;

/**
 * Helper class for tab change callbacks.
 * This class is specifically for the {@link HomeActivity}
 *
 * @param <T> Fragment class
 */
class FragmentTabListener<T extends Fragment> implements TabListener {
    
    /**
     * Activity whose resources are used by this tab. 
     */
    final HomeActivity activity;
    private Fragment fragment;
    private final HomeActivity host;
    private final Class<T> fragmentClass;
    private final Bundle args;
    /** The tag being assigned to the fragment to be added to Tab host activity */
    private final String tag;

    /**
     * Constructor
     * 
     * @param activity Activity whose resources are used by this tab
     * @param host     Activity to host this tab, where there should be a R.id.fragment_container 
     * @param tag      Tag assigned to the fragment.
     * @param fragmentClass Fragment class to be created when tab is selected.
     * @param args     Arguments given to a newly created fragment.
     */
    public FragmentTabListener(final HomeActivity activity, final HomeActivity host, 
	    final String tag, final Class fragmentClass, 
	    final Bundle args) {
	this.activity = activity;
	this.host = host;
	this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.args = args;
    }
    

    @Override
    public void onTabSelected(final VerticalTab tab, final FragmentTransaction ft, boolean fromRestore) {
	// Reuses a fragment already held by the manager under this tag, attaching it instead of adding
	// a second one.
	fragment = host.getSupportFragmentManager()
		.findFragmentByTag(tag);
        if (fragment == null) {
            // The browser fragment needs its own factory; other classes get instantiated with the
            // stored arguments.
            if(fragmentClass == TabbedBrowserFragment.class) {
        	fragment = TabbedBrowserFragment.newInstance(host);
            } else {
            	fragment = SherlockFragment.instantiate(host, fragmentClass.getName());
            	fragment.setArguments(args);
            }
            ft.add(R.id.fragment_container, fragment, tag);
        } else {
            ft.attach(fragment);
        }
		AppLog.logDebug("Tab Selected " + fragment.getClass().getSimpleName());
		if(tag.equalsIgnoreCase("ServicesFragmentTab")) {
			Tracker.getInstance().trackServicesTabSwitch();
		} else if (tag.equalsIgnoreCase("TabbedBrowserFragmentTab") && fromRestore) {
			Tracker.getInstance().trackSearchTabSwitch();
		}
    }

    
	@Override
	public void onTabSelected(VerticalTab tab, FragmentTransaction ft,
			String url, boolean fromRestore) {
		fragment = host.getSupportFragmentManager()
				.findFragmentByTag(tag);
		if (fragment == null) {
			if (fragmentClass == TabbedBrowserFragment.class) {
				fragment = TabbedBrowserFragment.newInstanceWithUrl(host, url);
			} else {
				fragment = SherlockFragment.instantiate(host,
						fragmentClass.getName());
				fragment.setArguments(args);
			}
			ft.add(R.id.fragment_container, fragment, tag);
		} else {
			ft.attach(fragment);
			// An existing browser fragment opens the url as a new browser tab instead of being
			// recreated.
			if(fragment instanceof TabbedBrowserFragment) {
				((TabbedBrowserFragment)fragment).addTabWithUrl(activity.getResources().getString(R.string.loading), url);
			}
		}

		AppLog.logDebug("Tab Selected " + fragment.getClass().getSimpleName());
		if (tag.equalsIgnoreCase("ServicesFragmentTab")) {
			Tracker.getInstance().trackServicesTabSwitch();
		} else if (tag.equalsIgnoreCase("TabbedBrowserFragmentTab") && fromRestore) {
			Tracker.getInstance().trackSearchTabSwitch();
		}
	}
	
	@Override
	public void onTabSelected(VerticalTab tab, FragmentTransaction ft,
			boolean newTab, Bundle args, boolean fromRestore) {
		fragment = host.getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment == null) {
			if (fragmentClass == TabbedBrowserFragment.class) {
				fragment = TabbedBrowserFragment.newInstanceWithTab(host, newTab, args);
			} else {
				fragment = SherlockFragment.instantiate(host,
						fragmentClass.getName());
				// Fragments other than the browser use the constructor's arguments, not the
				// per-call bundle.
				fragment.setArguments(this.args);
			}
			ft.add(R.id.fragment_container, fragment, tag);
		} else {
			ft.attach(fragment);
			if(fragment instanceof TabbedBrowserFragment) {
				((TabbedBrowserFragment)fragment).addTabFromBundle(activity.getResources().getString(R.string.loading), newTab, args);
			}
		}

		AppLog.logDebug("Tab Selected " + fragment.getClass().getSimpleName());
		if (tag.equalsIgnoreCase("ServicesFragmentTab")) {
			Tracker.getInstance().trackServicesTabSwitch();
		} else if (tag.equalsIgnoreCase("TabbedBrowserFragmentTab") && fromRestore) {
			Tracker.getInstance().trackSearchTabSwitch();
		}
	}


	@Override
    public void onTabUnselected(final VerticalTab tab, final FragmentTransaction ft, boolean fromRestore) {
        // The fragment field is empty when unselect comes before any select, such as after a
        // restore.
        if (fragment == null) {
    	    // Look the fragment up by tag if it is not known yet.
    	    fragment = host.getSupportFragmentManager().findFragmentByTag(tag);
        }

        if (fragment != null) {
            AppLog.logDebug("Tab Unselected " + fragment.getClass().getSimpleName());
            // Detaching keeps the fragment in the manager so selecting again can reattach it.
            ft.detach(fragment);
        }
    }

    @Override
    public void onTabReselected(final VerticalTab tab, final FragmentTransaction ft, boolean fromRestore) {
        // Nothing to do
    }
}
