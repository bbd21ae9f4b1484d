/*
 * Tablet home screen hosting three child fragments, each in its own container: the account list,
 * the partner services page and the credit card list. On every view creation each child is found
 * again by tag and reattached, or created when absent, and a weak reference to it is cached under
 * that tag. Activity results and dialog button callbacks that reach this fragment are passed on to
 * every cached child still in memory. That is how nested children such as AccountListFragment
 * receive results routed to their parent.
 */
package com.gardalio.mobile.android.tablet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.fastpay.ChildStackFragment;
import com.gardalio.mobile.android.fastpay.CreditCardListFragment;
import com.gardalio.mobile.android.dialogs.DialogResultListener;
import com.gardalio.mobile.android.fastpay.PartnerServicesPage;
import com.gardalio.mobile.android.util.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class HomeFragment extends ChildStackFragment {
    
    // Cache for DialogResultListener delegation purposes
    private Hashtable<String, WeakReference<Fragment>> fragmentRefs = new Hashtable<String, WeakReference<Fragment>>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so fragmentRefs survives activity recreation.
        setRetainInstance(true);
    }
    
    @Override
    protected String getTrackingName() {
        return "Home";
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_tab_home, null);

        FragmentManager fm = getChildFragmentManager();
        
        addAccountsFragment(fm);
        addServicesFragment(fm);
        addCclistFragment(fm);
        
        // The search bar is hidden only when the partner flag resource is false.
        if (!WSApplication.getInstance().getResources().getBoolean(R.bool.partner_show_homescreen_searchbar)) {
            rootView.findViewById(R.id.search_container).setVisibility(View.GONE);
        }
        
		return rootView;
	}
	
    private void addAccountsFragment(FragmentManager fm) {
        addFragment(fm, AccountListFragment.class, 
                AccountListFragment.ACCOUNT_LIST_TAG, R.id.fragment_accounts, null);
    }

    private void addServicesFragment(FragmentManager fm) {
        Bundle servicesFragmentArgs = new Bundle();
        // The services page gets its tag both as an argument and as its fragment tag.
        servicesFragmentArgs.putString("instance_tag", "Home_ServicesFragment");
        addFragment(fm, PartnerServicesPage.class,
                "Home_ServicesFragment", R.id.fragment_services, servicesFragmentArgs);
    }
    
    private void addCclistFragment(FragmentManager fm) {
        addFragment(fm, CreditCardListFragment.class, 
                "HOME_CCLIST", R.id.fragment_cclist, null);
    }
    
    private void addFragment(FragmentManager fm, Class<?> fragmentClass, 
            String tag, int fragmentContainer, Bundle args)
    {        
        // A child already registered under this tag is reattached rather than duplicated.
        // Otherwise a new instance is built through its no-argument constructor and given args
        // when they are supplied. Commit happens only when the transaction holds an operation.
        Fragment page = fm.findFragmentByTag(tag);
        FragmentTransaction ft = fm.beginTransaction();
        
        if (page != null) {
            ft.attach(page);
        } else {
            page = Fragment.instantiate(getActivity(), fragmentClass.getName());
            if (args != null) {
                page.setArguments(args);
            }
            ft.add(fragmentContainer, page, tag);
        }
        if (!ft.isEmpty()) {
            // Allowing state loss keeps this commit from throwing when it runs after the activity
            // has saved its state.
            ft.commitAllowingStateLoss();
        }
        // A repeated tag overwrites its entry. The weak reference lets a discarded child be
        // garbage collected, after which getFragments skips it.
        fragmentRefs.put(tag, new WeakReference<Fragment>(page));        
    }
    
    /**
     * Returns only fragments still reachable; the list is empty when nothing was registered yet,
     * before onCreateView has run.
     */
    private List<Fragment> getFragments() {
        List<Fragment> refs = new ArrayList<Fragment>();
        
        if (fragmentRefs != null && fragmentRefs.isEmpty() == false) {
            // Hashtable enumeration order is unspecified, so the order in which children receive
            // delegated events is not fixed.
            Enumeration<String> keys = fragmentRefs.keys();
            
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                WeakReference<Fragment> ref = fragmentRefs.get(key);
                Fragment f = ref.get();
                
                if (f != null) {
                    refs.add(f);
                }
            }
        }
        
        return refs;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {        
        // The default handling runs first, then every live child gets the same result. Each child
        // therefore sees every request code, whichever child started the request.
        super.onActivityResult(requestCode, resultCode, data);
        
        for (Fragment f : getFragments()) {
            AppLog.logDebug("Delivering results to " + f.getClass());
            f.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onPositiveClick(int dialogId, Bundle args) {
        // Each cached child is cast to DialogResultListener without a check, so every child hosted
        // here must implement it or a ClassCastException follows. Every child sees every dialog
        // id.
        for (Fragment f : getFragments()) {
            AppLog.logDebug("Propagating dialog positive click to " + f.getClass());
            ((DialogResultListener) f).onPositiveClick(dialogId, args);
        }
    }
    
    @Override
    public void onNegativeClick(int dialogId, Bundle args) {
        for (Fragment f : getFragments()) {
            AppLog.logDebug("Propagating dialog negative click to " + f.getClass());
            ((DialogResultListener) f).onNegativeClick(dialogId, args);
        }
    }
    
    @Override
    public void onNeutralClick(int dialogId, Bundle args) {
        for (Fragment f : getFragments()) {
            AppLog.logDebug("Propagating dialog neutral click to " + f.getClass());
            ((DialogResultListener) f).onNeutralClick(dialogId, args);
        }
    }
    
    @Override
    public void onCancelled(int dialogId, Bundle args) {
        // Cancellation also goes to every live child, under the same cast requirement.
        for (Fragment f : getFragments()) {
            AppLog.logDebug("Propagating dialog cancel to " + f.getClass());
            ((DialogResultListener) f).onCancelled(dialogId, args);
        }
    }
}
