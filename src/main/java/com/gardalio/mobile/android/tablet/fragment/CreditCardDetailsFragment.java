/*
 * Tablet layout of the credit card details screen, built on the shared details fragment. It adds a
 * two-tab strip whose selection swaps which of two address views is shown: billing for the first
 * tab and shipping for the second.
 */
package com.gardalio.mobile.android.tablet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.interfaces.PageType;
import com.gardalio.mobile.android.views.BrowserTabListView;
import com.gardalio.mobile.android.views.TabSelectionListener;

public class CreditCardDetailsFragment extends
        com.gardalio.mobile.android.fastpay.CreditCardDetailsFragment implements
        View.OnClickListener, TabSelectionListener {

    private View rootView;
    private boolean billingSelected = true;
    
    /**
     * Builds a retained instance whose arguments carry the browser flag, the view-enable flag and
     * the selected card token.
     */
    public static CreditCardDetailsFragment newInstance(
            boolean isBrowser, boolean enableViews, String ccToken) {
        final CreditCardDetailsFragment f = new CreditCardDetailsFragment();
        final Bundle args = new Bundle();
        args.putBoolean("isBrowserKey", isBrowser);
        args.putBoolean("enableViewsKey", enableViews);
        args.putString("selectedCardKey", ccToken);
        f.setArguments(args);
        f.setRetainInstance(true);
        return f;
    }
    
    @Override
    protected String getTrackingName() {
        return "Credit Card Details";
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        rootView = createView(inflater, R.layout.tablet_credit_card_details);
        
        BrowserTabListView tabs = (BrowserTabListView) rootView.findViewById(R.id.tabs);
        tabs.addTabChangeListener(this);
        // Both tabs share one page type, so only their index tells them apart in onTabSelected.
        // The add and close buttons are hidden to keep the set fixed at two, and clickTab(0)
        // starts on billing.
        tabs.addTypedTab(getResources().getString(R.string.billingAddress),
                PageType.CREDIT_CARD_DETAILS);
        tabs.addTypedTab(getResources().getString(R.string.shippingAddress),
                PageType.CREDIT_CARD_DETAILS);
        tabs.setAddButtonVisible(false);
        tabs.setCloseButtonsVisible(false);
        tabs.clickTab(0);
        
        return rootView;
    }
    
    @Override
    public void onTabSelected(int index) {
        // Index 0 shows billing and any other index shows shipping. The other view is hidden so
        // only one address is on screen.
        billingSelected = index == 0;
        if (billingSelected) {
            rootView.findViewById(R.id.shippingAddress).setVisibility(View.GONE);
            rootView.findViewById(R.id.billingAddress).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.billingAddress).setVisibility(View.GONE);
            rootView.findViewById(R.id.shippingAddress).setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Left empty because onTabSelected already sets the visibility of both views.
     */
    @Override
    public void onTabDeselected(int index) {
    }
}
