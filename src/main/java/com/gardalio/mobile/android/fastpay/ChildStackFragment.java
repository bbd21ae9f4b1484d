package com.gardalio.mobile.android.fastpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.gardalio.mobile.android.dialogs.DialogResultListener;
import com.gardalio.mobile.android.interfaces.Toggleable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base fragment that hosts a stack of child fragments, reports page views on resume and lets the
 * back key pop that child stack.
 */
public abstract class ChildStackFragment extends SherlockFragment
		implements DialogResultListener, Toggleable {
	
	private ArrayList<StartListener> startCallbacks = new ArrayList<StartListener>();
	
	private Tracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker is set here, so onResume depends on onCreate having run first.
		tracker = EasyTracker.getInstance(getActivity()); // to track page views
	}
	
	/**
	 * Overridden from the {@link android.support.v4.app.Fragment} base
	 * class.  In this case, it iterates through all of the 
	 * {@link StartListener} callbacks it may currently have 
	 * and tells them to fire now that the fragment has started.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Iterator<StartListener> iter = startCallbacks.iterator();
		while(iter.hasNext()) {
			iter.next().onStart();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// An empty or null tracking name skips the page-view hit entirely.
		if (!TextUtils.isEmpty(getTrackingName())) {
			tracker.set("&cd", getTrackingName());
			tracker.send(MapBuilder.createAppView().build());
		}
	}
	
	protected abstract String getTrackingName();
	
	/**
	 * Adds a child fragment to the given container with a fade transition.
	 * @param frag The fragment to be added.
	 * @param containerId The id of the container view in this fragment's layout.
	 * @param tag The tag to give the child fragment.  If this is non-null,
	 * you may be able to find it later using a call to 
	 * {@link FragmentManager#findFragmentByTag(String)}.
	 * @param addToBackStack Whether or not to put the transaction on the
	 * child back stack (i.e. whether or not pressing the back key will
	 * result in the child fragment being popped off the backstack).
	 */
	public void addChildFragment(Fragment frag, int containerId, String tag, boolean addToBackStack) {
		FragmentTransaction trx = getChildFragmentManager().beginTransaction();
		trx.add(containerId, frag, tag);
		trx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		if (addToBackStack) {
			trx.addToBackStack(tag);
		}
		trx.commit();
	}
	
	/**
	 * Adds a child fragment to the given container without a transition.
	 * Unlike {@link #addChildFragment(Fragment, int, String, boolean)},
	 * this method always puts the transaction on the child back stack.
	 * @param frag The fragment to be added.
	 * @param containerId The id of the container view in this fragment's layout.
	 * @param tag The tag to give the child fragment.  If this is non-null,
	 * you may be able to find it later using a call to 
	 * {@link FragmentManager#findFragmentByTag(String)}.
	 */
	public void pushChildFragment(Fragment frag, int containerId, String tag) {
		FragmentTransaction trx = getChildFragmentManager().beginTransaction();
		trx.add(containerId, frag, tag);
		trx.addToBackStack(tag);
		trx.commit();
	}
	
	public void replaceChildFragment(Fragment oldFrag, Fragment newFrag, String newFragTag) {
		FragmentTransaction trx = getChildFragmentManager().beginTransaction();
		// The new fragment goes into the container that holds oldFrag, so oldFrag must already be
		// attached in this child manager.
		trx.replace(oldFrag.getId(), newFrag, newFragTag);
		trx.addToBackStack(newFragTag);
		trx.commit();
	}
	
	/**
	 * This removal is not put on the back stack, so back cannot undo it.
	 */
	public void removeChildFragment(Fragment frag) {
		FragmentTransaction trx = getChildFragmentManager().beginTransaction();
		trx.remove(frag);
		trx.commit();
	}
	
	public void popChildFragment() {
		getChildFragmentManager().popBackStack();
	}
	
	/**
	 * Returns true when back was used to pop a child, and false when the stack is empty and the
	 * caller should handle back itself.
	 */
	@Override
	public boolean isToggled() {
		FragmentManager chMan = getChildFragmentManager();
		if (chMan.getBackStackEntryCount() > 0) {
			chMan.popBackStack();
			return true;
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach a child only while the child back stack has an entry; otherwise nothing
		// gets the result.
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			FragmentManager fm = getChildFragmentManager();
			// Only the low 16 bits are passed on, as with a nested fragment request code. For
			// example, 0x00020005 becomes 5.
			int requestToPass = 0x0000ffff & requestCode;
			// The tag comes from the top entry, the current child. This lookup works only when a
			// back-stack name matches a fragment tag.
			Fragment frag = fm.findFragmentByTag(fm.getBackStackEntryAt(
					fm.getBackStackEntryCount() - 1).getName());
			if (frag != null) {
				frag.onActivityResult(requestToPass, resultCode, data);
			}
		}
	}

}
