/*
 * Tabbed in-app browser: a tab strip on top and one browser fragment per tab, with only the
 * selected fragment attached in the shared container. tabFragments holds the tab fragments in
 * strip order, and currentTab holds the selected index, or -1 while none is selected. The add
 * methods append a fragment and a strip entry. onTabSelected and onTabDeselected run the fragment
 * transactions and keep indices and each fragment's setMode position in step. Tab URLs and
 * secure-tab arguments are saved and rebuilt across recreation, and dialog and activity results go
 * only to the selected tab.
 */
package com.gardalio.mobile.android.tablet.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.action.ActionDispatcher;
import com.gardalio.mobile.android.action.DispatchAction;
import com.gardalio.mobile.android.browser.InjectableWebViewClient;
import com.gardalio.mobile.android.fastpay.BrowserFragment;
import com.gardalio.mobile.android.fastpay.ChildStackFragment;
import com.gardalio.mobile.android.fastpay.SecureBrowserFragment;
import com.gardalio.mobile.android.dialogs.DialogResultListener;
import com.gardalio.mobile.android.interfaces.PageHost;
import com.gardalio.mobile.android.tablet.activity.HomeActivity;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.FaviconLoader;
import com.gardalio.mobile.android.views.BrowserTabListView;
import com.gardalio.mobile.android.views.TabSelectionListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class TabbedBrowserFragment extends ChildStackFragment implements
        PageHost, TabSelectionListener {
    
    private View rootView;
    /**
     * Index into tabFragments of the selected tab. -1 means none is selected, and onCreateView
     * adds a tab while it stays negative.
     */
    private int currentTab = -1;
    /**
     * Set to false once the launch arguments are consumed, so a later view creation does not open
     * them again.
     */
    private boolean firstLoad = true;
    /**
     * One entry per strip tab, in the same order. Each element is a BrowserFragment or
     * SecureBrowserFragment, which the casts elsewhere rely on.
     */
    private ArrayList<SherlockFragment> tabFragments = new ArrayList<SherlockFragment>();
    /**
     * Strip updates requested before the view exists; onStart runs them.
     */
    private ArrayList<ActionCallback> pendingActions = new ArrayList<ActionCallback>();
    
    public static TabbedBrowserFragment newInstance(Context ctx) {
        // Fragment.instantiate uses the public no-argument constructor, so the retain flag set
        // there applies to all three factories.
        return (TabbedBrowserFragment) TabbedBrowserFragment.instantiate(ctx, 
                TabbedBrowserFragment.class.getName());
    }
    public static TabbedBrowserFragment newInstanceWithUrl(Context ctx,
            String webUrl) {
        final TabbedBrowserFragment f =
                (TabbedBrowserFragment) TabbedBrowserFragment.instantiate(ctx,
                TabbedBrowserFragment.class.getName());
        final Bundle args = new Bundle();
        // onCreateView opens this URL as the first tab and then removes the key.
        args.putString("urlKey", webUrl);

        f.setArguments(args);

        return f;
    }
    public static TabbedBrowserFragment newInstanceWithTab(Context ctx,
            boolean isSecure, Bundle tabBundle) {
        final TabbedBrowserFragment f =
                (TabbedBrowserFragment) TabbedBrowserFragment.instantiate(ctx,
                TabbedBrowserFragment.class.getName());
        final Bundle args = new Bundle();
        args.putBoolean("isSecureKey", isSecure);
        // The secure flag picks SecureBrowserFragment over BrowserFragment, and the tab bundle
        // becomes that fragment's arguments.
        args.putBundle("tabBundleKey", tabBundle);
        f.setArguments(args);
        return f;
    }

    
    public TabbedBrowserFragment() {
        super();
        setRetainInstance(true);
    }

    @Override
    protected String getTrackingName() {
        return "Tabbed Browser";
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedinstanceState) {
        // The view is built once and reused because the fragment is retained. A reused view is
        // first taken out of its old parent, since a view that has a parent cannot be added to
        // another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_activity_layout, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }
        
        // make the tabs visible if not already
        BrowserTabListView tabs = ((BrowserTabListView)rootView.findViewById(R.id.tabs));
        tabs.setVisibility(View.VISIBLE);
        // Guarded so repeated view creation does not register this fragment twice for tab events.
        if (!tabs.hasTabChangeListener(this)) {
            tabs.addTabChangeListener(this);
        }
        
        ArrayList<String> tabUrls = null;
        
        if (savedinstanceState != null) {
            // Two parallel lists written by onSaveInstanceState: tab URLs and, at the same index,
            // either a secure tab's arguments or null.
            tabUrls = savedinstanceState.getStringArrayList("numTabsKey");
        }
        
        if (tabUrls != null && tabUrls.size() > 0) {
            // A secure tab comes back from its saved arguments, the others from their URLs.
            ArrayList<Bundle> secureTabs = savedinstanceState.getParcelableArrayList("secureTabsKey");
            for (int i = 0; i < tabUrls.size(); i++) {
                // Example: saved URLs [a, b] with the secure list [null, bundle] add a tab from
                // URL a, then a secure tab built from that bundle. When the secure list is
                // missing, every tab is rebuilt from its URL.
                if (secureTabs != null && secureTabs.get(i) != null) {
                    addTabFromBundle(getString(R.string.loading), true, secureTabs.get(i));
                } else {
                    addTabWithUrl(getString(R.string.loading), tabUrls.get(i));
                }
            }
        } else {
            // Launch arguments are read only on the first creation with no saved tabs. A URL takes
            // precedence over a tab bundle, and the used keys are removed so they are not
            // replayed.
            if (firstLoad) {
                firstLoad = false;
                
                Bundle args = getArguments();
                if (args == null) {
                    addTab(getResources().getString(R.string.loading));
                } else {
                    if (args.containsKey("urlKey")) {
                        addTabWithUrl(getResources().getString(R.string.loading), args.getString("urlKey"));
                        args.remove("urlKey");
                    } else if (args.containsKey("tabBundleKey")) {
                        addTabFromBundle(getResources().getString(R.string.loading),
                                args.getBoolean("isSecureKey"), args.getBundle("tabBundleKey"));
                        args.remove("tabBundleKey");
                        args.remove("isSecureKey");
                    }
                }
            }
        }
        
        // Runs after either path, so whenever nothing is selected yet, one more tab loading the
        // search URL is added.
        if (currentTab < 0) {
            addTab(getResources().getString(R.string.loading));
        }
        
        return rootView;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // cache list of urls for the current tabs
        final ArrayList<String> tabUrls = new ArrayList<String>(tabFragments.size());
        final ArrayList<Bundle> secureTabs = new ArrayList<Bundle>(tabFragments.size());
        // Each tab contributes its current URL and, for secure tabs only, its arguments. Both
        // lists therefore have tabFragments.size() entries, with nulls marking plain tabs.
        for (SherlockFragment f : tabFragments) {
            tabUrls.add(((BrowserFragment)f).getCurrentUrl());
            secureTabs.add(f instanceof SecureBrowserFragment ? f.getArguments() : null);
        }
        outState.putStringArrayList("numTabsKey", tabUrls);
        outState.putParcelableArrayList("secureTabsKey", secureTabs);
        
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Queued strip updates run here, on each start, in the order they were queued.
        for (ActionCallback action : pendingActions) {
            action.execute();
        }
    }

    protected SherlockFragment getBrowserFragment() {
        // Looks up the tab fragment registered in the child manager under the shared tag. If none
        // is there, a new BrowserFragment that was never added is returned instead.
        SherlockFragment browser = (BrowserFragment) getChildFragmentManager().findFragmentByTag("BrowserFragment");
        if (browser == null) {
            browser = (BrowserFragment) BrowserFragment.instantiate(
                    getActivity().getApplicationContext(), BrowserFragment.class.getName());
        }
        return browser;
    }
    
    @Override
    public boolean isToggled() {
        // Defers to the browser registered under the shared tag when there is one, otherwise to
        // the inherited behaviour.
        BrowserFragment fragment = (BrowserFragment) getChildFragmentManager().findFragmentByTag("BrowserFragment");
        if (fragment != null) {
            return fragment.isToggled();
        }
        return super.isToggled();
    }
    
    @Override
    public void onTabSelected(int index) {
        // An index past the end of tabFragments is a strip tab with no fragment behind it, so a
        // new browser on the search URL is created for it.
        if (index >= tabFragments.size()) {
            // new tab
            final BrowserFragment newFragment =
                    (BrowserFragment) BrowserFragment.instantiate(
                            getActivity().getApplicationContext(),
                            BrowserFragment.class.getName());
            final Bundle args = new Bundle();
            args.putString("webUrl", (String) ActionDispatcher.getInstance().dispatch(
                    DispatchAction.GET_SEARCH_URL,
                    getActivity().getApplicationContext()));
            newFragment.setArguments(args);
            // Each fragment's setMode value is its tab position; onTabDeselected renumbers them
            // after a close.
            newFragment.setMode(index);
            tabFragments.add(newFragment);
            
            final FragmentManager manager = getChildFragmentManager();
            final FragmentTransaction transaction = manager.beginTransaction();
            // Whatever sits in the container, if anything, is detached so the new tab replaces it on
            // screen.
            if (manager.findFragmentById(R.id.fragment_container) != null)
                transaction.detach(manager.findFragmentById(R.id.fragment_container));
            transaction.add(R.id.fragment_container, newFragment, "BrowserFragment");
            transaction.commit();
            
            
        } else {
            // existing tab
            final FragmentManager manager = getChildFragmentManager();
            final FragmentTransaction transaction = manager.beginTransaction();
            // The fragment in the container is detached only if it belongs to another tab. The
            // chosen fragment is reattached if it was detached earlier, or added if it was never
            // placed in the manager, as with tabs appended by the add methods.
            final Fragment currFragment = manager.findFragmentById(R.id.fragment_container);
            if (currFragment != null && !currFragment.equals(tabFragments.get(index))) {
                transaction.detach(manager.findFragmentById(R.id.fragment_container));
            }
            if (tabFragments.get(index).isDetached()) {
                transaction.attach(tabFragments.get(index));
            } else if (!tabFragments.get(index).isAdded()) {
                transaction.add(R.id.fragment_container, tabFragments.get(index), "BrowserFragment");
            }
            // Allowing state loss lets a selection made after state saving go ahead without
            // throwing.
            transaction.commitAllowingStateLoss();
            
        }
        
        // Recorded after the transaction, so getCurrentFragment routes results to the tab now
        // shown.
        currentTab = index;
    }
    
    @Override
    public void onTabDeselected(int index) {
        // Called when a tab is closed; the fragment leaves the list at once and is removed from
        // the manager if it is showing or was detached there earlier.
        final SherlockFragment removed = tabFragments.remove(index);
        if (removed.isVisible() || removed.isDetached()) {
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction(); 
            transaction.remove(removed);
            transaction.commit();
        }
        // Indices shift down after a removal, so the selection moves with its fragment. Example:
        // with three tabs and currentTab 2, closing tab 0 leaves currentTab 1 on the same
        // fragment.
        if (index < currentTab) {
            --currentTab;
        }
        
        int pos = 0;
        // Renumbers the remaining fragments so each setMode value again equals its position. For
        // example, after tab 1 of three is closed, the old tab 2 gets 1.
        for (SherlockFragment fragment : tabFragments) {
            ((BrowserFragment) fragment).setMode(pos);
            ++pos;
        }
        
        // Closing the last tab resets the selection and switches HomeActivity to its tab 0.
        // Closing the selected tab selects the new last tab: with three tabs and tab 1 selected
        // and closed, clickTab(1) picks the fragment that was tab 2.
        if (tabFragments.size() == 0) {
            currentTab = -1;
            ((HomeActivity) getActivity()).selectTab(0);
        } else if (index == currentTab) {
            ((BrowserTabListView) rootView.findViewById(R.id.tabs)).clickTab(tabFragments.size() - 1);
        }
    }
    
    /**
     * Sets the strip title at pos and, unless that tab has a fixed icon, loads the URL host's
     * favicon into the tab icon. If the URL cannot be parsed, the exception is printed and only
     * the title changes.
     */
    public void updateTab(int pos, String title, String url) {
        final BrowserTabListView tabs = 
                ((BrowserTabListView)rootView.findViewById(R.id.tabs));
        if (tabs != null) {
            tabs.setTabTitle(pos, title);
            
            try{
                if (tabs.getTab(pos) != null && !tabs.getTab(pos).hasFixedIcon()) {
                    FaviconLoader loader = new FaviconLoader();
                    loader.loadFavicon(extractHost(url), tabs.getTab(pos).getIconView());
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Adds the strip entry for a tab just appended to tabFragments: the secure icon resource for
     * secure tabs, otherwise the favicon source. Without a view yet, the same request is queued as
     * a PendingAction for onStart.
     */
    void applyTabInfo(final String title, final boolean isSecure, final String favIconUrl) {
        if (rootView != null) {
            BrowserTabListView tabs = ((BrowserTabListView)rootView.findViewById(R.id.tabs));
            if (isSecure) {
                tabs.addTabWithIconRes(title, R.drawable.icon_secure);
            } else {
                tabs.addTabWithIconUrl(title, favIconUrl);
            }
        } else {
            addPendingAction(new PendingAction(this, title, isSecure, favIconUrl));
        }
        
    }
    
    /**
     * Appends a plain tab on the search URL from ActionDispatcher, with setMode given the index it
     * takes. It is not placed in the container until onTabSelected picks it.
     */
    public void addTab(final String title) {
        final BrowserFragment newFragment =
                (BrowserFragment) BrowserFragment.instantiate(
                        getActivity().getApplicationContext(),
                        BrowserFragment.class.getName());
        final Bundle args = new Bundle();
        args.putString("webUrl", (String) ActionDispatcher.getInstance().dispatch(
                DispatchAction.GET_SEARCH_URL,
                getActivity().getApplicationContext()));
        newFragment.setArguments(args);
        newFragment.setMode(tabFragments.size());
        tabFragments.add(newFragment);
        
        applyTabInfo(title, false, null);
    }
    
    public void addTabWithUrl(final String title, final String url) {
        final BrowserFragment newFragment =
                (BrowserFragment) BrowserFragment.instantiate(
                        getActivity().getApplicationContext(),
                        BrowserFragment.class.getName());
        final Bundle args = new Bundle();
        args.putString("webUrl", url);
        newFragment.setArguments(args);
        newFragment.setMode(tabFragments.size());
        tabFragments.add(newFragment);
        
        applyTabInfo(title, false, null);
    }
    
    /**
     * The bundle itself becomes the fragment's arguments; these are what onSaveInstanceState keeps
     * for secure tabs. Its webUrl, when present and parsable, yields the host passed as the
     * favicon source.
     */
    public void addTabFromBundle(final String title, final boolean isSecure, Bundle bundle) {
        BrowserFragment newFragment;
        String favIconUrl = null;
        
        if (isSecure) {
            newFragment =
                    (SecureBrowserFragment) SecureBrowserFragment.instantiate(
                            getActivity().getApplicationContext(),
                            SecureBrowserFragment.class.getName());
        } else {
            newFragment =
                    (BrowserFragment) BrowserFragment.instantiate(
                            getActivity().getApplicationContext(),
                            BrowserFragment.class.getName());       
        }
        newFragment.setArguments(bundle);
        newFragment.setMode(tabFragments.size());
        tabFragments.add(newFragment);
        
        String url = bundle.getString("webUrl");
        if (url != null)
        {
            try {
                favIconUrl = extractHost(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        
        applyTabInfo(title, isSecure, favIconUrl);
    }
    
    
    @Override
    public InjectableWebViewClient getWebViewClient() {
        // Both go through getBrowserFragment, so they act on the registered tagged browser or,
        // when none exists, on a fresh one that has never been added.
        return ((BrowserFragment)getBrowserFragment()).getWebViewClient();
    }

    @Override
    public WebView getWebView() {
        return ((BrowserFragment)getBrowserFragment()).getWebView();
    }

    
    /**
     * Returns null while currentTab is -1, when no tab is selected.
     */
    private Fragment getCurrentFragment() {
        return currentTab < 0 ? null : tabFragments.get(currentTab);
    }
    
    private String extractHost(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String host = uri.getHost();

        if (host != null) {
            if (host.startsWith("www.")) {
                host = host.substring(4);
            }
        }

        return host;
    }    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {        
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only the selected tab receives the result, and nothing is delivered while no tab is
        // selected.
        Fragment f = getCurrentFragment();
        
        if (f != null) {
            AppLog.logDebug("Delivering results to " + f.getClass() + " with tab index " + currentTab);
            f.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onPositiveClick(int dialogId, Bundle args) {
        // The selected tab is cast to DialogResultListener without a check, so every tab fragment
        // must implement it. All four dialog callbacks follow this pattern.
        Fragment f = getCurrentFragment();
        if (f != null) {
            AppLog.logDebug("Propagating dialog positive click to " + f.getClass() + " with tab index " + currentTab);
            ((DialogResultListener) f).onPositiveClick(dialogId, args);
        }
    }
    
    @Override
    public void onNegativeClick(int dialogId, Bundle args) {
        Fragment f = getCurrentFragment();        
        if (f != null) {
            AppLog.logDebug("Propagating dialog positive click to " + f.getClass() + " with tab index " + currentTab);
            ((DialogResultListener) f).onNegativeClick(dialogId, args);
        }
    }
    
    @Override
    public void onNeutralClick(int dialogId, Bundle args) {
        Fragment f = getCurrentFragment();        
        if (f != null) {
            AppLog.logDebug("Propagating dialog positive click to " + f.getClass() + " with tab index " + currentTab);
            ((DialogResultListener) f).onNeutralClick(dialogId, args);
        }
    }
    
    @Override
    public void onCancelled(int dialogId, Bundle args) {
        Fragment f = getCurrentFragment();
        if (f != null) {
            AppLog.logDebug("Propagating dialog positive click to " + f.getClass() + " with tab index " + currentTab);
            ((DialogResultListener) f).onCancelled(dialogId, args);
        }
    }
    
    private void addPendingAction(ActionCallback callback) {
        pendingActions.add(callback);
    }
    
    /**
     * Package-private counterpart to addPendingAction, for taking a queued update off the list.
     */
    void removePendingAction(ActionCallback callback) {
        pendingActions.remove(callback);
    }
}
