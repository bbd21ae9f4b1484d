/*
 * Vertical bar of section tabs that swaps fragments in the hosting FragmentActivity when a tab is
 * chosen. Main tabs go into tabHolder and footer tabs into footerHolder. footerHolder is opened
 * and closed through an overflow tab that appears when the first footer tab is added. Each main
 * tab view shares one TabClickListener and each footer tab view shares one FooterTabClickListener.
 * The selectTab methods tag a child view with extra data and then call performClick. The
 * package-visible switchToTab methods share selectedTab and ask each VerticalTab's host to
 * deselect, select or reselect within one FragmentTransaction that is committed at the end.
 */
package com.gardalio.mobile.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.aol.mobile.onepoint.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom tab bar that navigates between different sections of the app.
 */
@SuppressLint("NewApi")
public class WSVerticalTabBar extends IcsLinearLayout {

	/**
	 * Cast from the context in initView, so the bar must be created with a FragmentActivity
	 * context.
	 */
	private FragmentActivity activity = null;

	/**
	 * Main tabs in the order they were added. Here the list is read only for the count in the
	 * range-check error messages.
	 */
	private List<VerticalTab> tabs = new ArrayList<VerticalTab>();

	IcsLinearLayout tabHolder;

	private IcsLinearLayout footerHolder;

	private WSVerticalTabBar$TabView overflowTab;

	/**
	 * Starts at -1 and is incremented before use, so the first main tab gets index 0 and the third
	 * gets 2.
	 */
	private int tabCount = -1;

	/**
	 * Works the same way as tabCount, so footer tabs are numbered from 0 independently of main
	 * tabs.
	 */
	private int footerCount = -1;

	/**
	 * Follows the visibility that toggleFooter last gave footerHolder.
	 */
	private boolean overflowOpen = false;

	/**
	 * Null until the first switch. The switch methods compare against it by reference.
	 */
	private VerticalTab selectedTab;

	/**
	 * Created on the first main tab and shared by every main tab view after that.
	 */
	private OnClickListener tabClickListener;

	private OnClickListener footerClickListener;

	public WSVerticalTabBar(Context context) {
        this(context,null);
    }

    public WSVerticalTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    /**
     * defStyle is ignored.
     */
    public WSVerticalTabBar(Context context, AttributeSet attrs,int defStyle) {
        this(context, attrs);
    }
    private void initView() {
    	activity = (FragmentActivity) getContext();
    	// The layout must provide tab_button_holder, tab_button_footer and an overflow view of
    	// type WSVerticalTabBar$TabView, because the casts below depend on them.
    	LayoutInflater.from(activity).inflate(R.layout.vertical_tabbar, this, true);

		styleLayout(this);

		setBackgroundColor(Color.BLACK);

		// Runs after styleLayout(this), widening its middle-only dividers so the outer bar also
		// gets dividers at both ends. The inner holders keep middle dividers only.
		setShowDividers(SHOW_DIVIDER_BEGINNING | SHOW_DIVIDER_MIDDLE | SHOW_DIVIDER_END);

		tabHolder = (IcsLinearLayout) findViewById(R.id.tab_button_holder);
		styleLayout(tabHolder);

		footerHolder = (IcsLinearLayout) findViewById(R.id.tab_button_footer);
		styleLayout(footerHolder);

		overflowTab = (WSVerticalTabBar$TabView) findViewById(R.id.overflow);
    }

	private void styleLayout(IcsLinearLayout layout) {
		layout.setOrientation(LinearLayout.VERTICAL);
		// getDividerDrawable creates a new drawable on each call, so every layout gets its own
		// instance.
		layout.setDividerDrawable(getDividerDrawable());
		layout.setShowDividers(SHOW_DIVIDER_MIDDLE);
	}

	@Override
	public ColorDrawable getDividerDrawable() {
		return new DividerDrawable(this, getResources().getColor(R.color.divider));
	}

	private boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Decides the initial expanded state of each tab view built here. The views' own onMeasure
	 * then keeps it updated.
	 */
	private boolean usesLandscapeLayout() {
		return isLandscape();
	}

	/**
	 * The selected flag only sets the new view's selected state. No fragment switch happens here,
	 * so selectedTab is unchanged.
	 */
	public void addTab(VerticalTab tab, boolean selected) {
		tabCount = tabCount + 1;
		WSVerticalTabBar$TabView tabView = createTabView(tab);
		// The index is assigned after the view is built but before the view is added, e.g. the
		// third addTab call gives index 2.
		tab.index = tabCount;
		tabHolder.addView(tabView);
		tabView.setSelected(selected);
		if (selected) {
			tab.setSelected(false);
		}
		tabs.add(tab);
	}

	private WSVerticalTabBar$TabView createTabView(VerticalTab tab) {
		WSVerticalTabBar$TabView tabView = buildTabView(tab);
		if (tabClickListener == null) {
			tabClickListener = new TabClickListener(this);
		}
		tabView.setOnClickListener(tabClickListener);
		return tabView;
	}

	public void addFooterTab(VerticalTab tab) {
		// Only the overflow tab is shown here, and footerHolder keeps its current visibility until
		// toggled.
		ensureOverflowTab();
		footerCount = footerCount + 1;
		WSVerticalTabBar$TabView tabView = createFooterTabView(tab);
		tab.index = footerCount;
		footerHolder.addView(tabView);
	}

	private void ensureOverflowTab() {
		// The overflow tab's visibility also serves as its set-up flag, so its VerticalTab and
		// click listener are created only once.
		if (overflowTab.getVisibility() != View.VISIBLE) {
			overflowTab.setVisibility(View.VISIBLE);
			VerticalTab overflow = new VerticalTab(this, R.drawable.ic_vt_overflow, " ", null);
			overflowTab.tab = overflow;
			overflowTab.setOnClickListener(new OverflowClickListener(this));
			overflowTab.expanded = usesLandscapeLayout();
			overflowTab.bind();
		}
	}

	final void toggleFooterAnimated() {
		toggleFooter(true);
	}

	private void toggleFooter(boolean animate) {
		// The current visibility of footerHolder decides the direction, and overflowOpen is
		// updated to match it.
		if (footerHolder.getVisibility() != View.VISIBLE) {
			// open holder
			if (animate) {
				Animation openAnimation = AnimationUtils.loadAnimation(activity, R.anim.vt_overflow_enter);
				// Keeps the final animation frame applied after the animation ends.
				openAnimation.setFillAfter(true);
				footerHolder.startAnimation(openAnimation);
			}
			footerHolder.setVisibility(View.VISIBLE);
			overflowOpen = true;
		} else {
			if (animate) {
				Animation closeAnimation = AnimationUtils.loadAnimation(activity, R.anim.vt_overflow_exit);
				closeAnimation.setFillAfter(true);
				footerHolder.startAnimation(closeAnimation);
			}
			footerHolder.setVisibility(View.GONE);
			overflowOpen = false;
		}
	}

	private WSVerticalTabBar$TabView createFooterTabView(VerticalTab tab) {
		WSVerticalTabBar$TabView tabView = buildTabView(tab);
		// Created on the first footer tab and shared by every footer tab view after that.
		if (footerClickListener == null) {
			footerClickListener = new FooterTabClickListener(this);
		}
		tabView.setOnClickListener(footerClickListener);
		return tabView;
	}

	private WSVerticalTabBar$TabView buildTabView(VerticalTab tab) {
		// Sets tab and expanded before bind, because bind reads both.
		WSVerticalTabBar$TabView tabView = new WSVerticalTabBar$TabView(getContext());
		tabView.setFocusable(true);
		tabView.tab = tab;
		tabView.expanded = usesLandscapeLayout();
		tabView.bind();
		return tabView;
	}

	public boolean isFooterVisible() {
		return overflowOpen;
	}

	/**
	 * Only opens the footer. If the footer is already open, this does nothing.
	 */
	public void openFooter(boolean animate) {
		if (!overflowOpen) {
			toggleFooter(animate);
		}
	}

    public int getCurrentSelectedTab(){
        // Throws NullPointerException if no tab has been switched to yet.
        return selectedTab.index;
    }
	public void selectTab(int tabIndex) {
		// check tab range
		if (tabHolder.getChildCount() <= tabIndex) {
			// The check rejects only indices at or beyond the child count, e.g. index 5 with 5
			// tabs.
			throw new RuntimeException("The tab index [" + tabIndex + "] does not exist. The WSVerticalTabBar contains only " + tabs.size() + " tabs. Please supply a valid tabIndex value.!");
		}
		View tab = tabHolder.getChildAt(tabIndex);
		// The tag is set before performClick so it is already in place when the tab's click
		// listener runs synchronously.
		tab.setTag(R.id.programaticSelection, true); // mark as programatic
		tab.performClick();
	}
	
	public void selectTabWithUrl(int tabIndex, String url) {
		// check tab range
		if (tabHolder.getChildCount() <= tabIndex) {
			throw new RuntimeException("The tab index [" + tabIndex + "] does not exist. The WSVerticalTabBar contains only " + tabs.size() + " tabs. Please supply a valid tabIndex value.!");
		}
		View tab = tabHolder.getChildAt(tabIndex);
		// The url travels to the click listener in the urlKey tag on the child view.
		tab.setTag(R.id.urlKey,url); // pass in the url
		tab.setTag(R.id.programaticSelection, true); // mark as programatic
		tab.performClick();
	}
	
	public void selectTabWithBundle(int tabIndex, boolean secure,Bundle bundle) {
		// check tab range
		if (tabHolder.getChildCount() <= tabIndex) {
			throw new RuntimeException("The tab index [" + tabIndex + "] does not exist. The WSVerticalTabBar contains only " + tabs.size() + " tabs. Please supply a valid tabIndex value.!");
		}
		View tab = tabHolder.getChildAt(tabIndex);
		// The secure flag and the bundle travel to the click listener as tags on the child view.
		tab.setTag(R.id.isSecureKey,secure); // pass in isSecure flag
		tab.setTag(R.id.tabBundleKey,bundle); // pass in generic bundle
		tab.setTag(R.id.programaticSelection, true); // mark as programatic
		tab.performClick();
	}

	/**
	 * Choosing the tab that is already selected calls reselect. Otherwise the old tab is
	 * deselected before the new one is selected, and both steps go into the same transaction. A
	 * null tabView deselects the current tab and leaves nothing selected.
	 */
	final void switchToTab(VerticalTab tabView, boolean programaticSelection) {
		// disallowAddToBackStack keeps tab switches out of back navigation.
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction().disallowAddToBackStack();
		if (selectedTab == tabView) {
			if (selectedTab != null) {
				selectedTab.host.reselect(selectedTab, transaction, programaticSelection);
			}
		} else {
			if (selectedTab != null) {
				selectedTab.host.deselect(selectedTab, transaction, programaticSelection);
			}
			selectedTab = tabView;
			if (selectedTab != null) {
				selectedTab.host.select(selectedTab, transaction, programaticSelection);
			}
		}
		// An empty transaction is not committed. commitAllowingStateLoss lets the switch go
		// through even after the activity has saved its state, but then the change is not part of
		// that saved state.
		if (transaction != null && !transaction.isEmpty()) {
			transaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Same flow as switchToTab, but a newly selected tab receives url through selectWithUrl. A
	 * reselect does not pass the url.
	 */
	final void switchToTabWithUrl(VerticalTab tabView, String url, boolean programaticSelection) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction().disallowAddToBackStack();
		if (selectedTab == tabView) {
			if (selectedTab != null) {
				selectedTab.host.reselect(selectedTab, transaction, programaticSelection);
			}
		} else {
			if (selectedTab != null) {
				selectedTab.host.deselect(selectedTab, transaction, programaticSelection);
			}
			selectedTab = tabView;
			if (selectedTab != null) {
				selectedTab.host.selectWithUrl(selectedTab,transaction,url,programaticSelection);
			}
		}
		if (transaction != null && !transaction.isEmpty()) {
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Same flow again, but secure and bundle reach selectWithBundle only when the tab changes. A
	 * reselect passes neither.
	 */
	final void switchToTabWithBundle(VerticalTab tabView,boolean secure,Bundle bundle, boolean programaticSelection) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction().disallowAddToBackStack();
		if (selectedTab == tabView) {
			if (selectedTab != null) {
				selectedTab.host.reselect(selectedTab, transaction, programaticSelection);
			}
		} else {
			if (selectedTab != null) {
				selectedTab.host.deselect(selectedTab, transaction, programaticSelection);
			}
			selectedTab = tabView;
			if (selectedTab != null) {
				selectedTab.host.selectWithBundle(selectedTab,transaction,secure,bundle,programaticSelection);
			}
		}
		if (transaction != null && !transaction.isEmpty()) {
			transaction.commitAllowingStateLoss();
		}
	}
}
