/*
 * Builds a horizontally scrolling strip of tabs that always ends with an add button. Each tab is
 * created with the next free index and inserted just before that button, and clicking its title
 * selects it. A close click removes the tab and renumbers the rest. The tabs list mirrors the
 * container's children minus the add button, and each tab's stored index must equal its list
 * position, because close callbacks identify tabs only by that index. Selection changes reach
 * every TabSelectionListener as onTabSelected or onTabDeselected.
 */
package com.gardalio.mobile.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.interfaces.PageType;
import com.gardalio.mobile.android.interfaces.Tagged;
import com.gardalio.mobile.android.util.FaviconLoader;

import java.util.ArrayList;

public class BrowserTabListView extends LinearLayout 
	implements View.OnClickListener, Tagged, TabCloseListener {
	
	private LinearLayout tabContainer;
	private WSCompatHorizontalScrollView scrollView;
	private ArrayList<TabSelectionListener> listeners = new ArrayList<TabSelectionListener>();

	/**
	 * Tabs in display order; removeTab keeps each tab's stored index equal to its position in this
	 * list.
	 */
	ArrayList<BrowserTabView> tabs = new ArrayList<BrowserTabView>();
	int lastLayoutTabCount = 0;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BrowserTabListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		scrollView = new WSCompatHorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(HORIZONTAL);
		
		ImageButton addButton = new ImageButton(context);
		addButton.setId(R.id.addNewButtonId);
		addButton.setImageResource(R.drawable.add_tab);
		addButton.setOnClickListener(this);
		addButton.setBackgroundColor(0xFFFFFF);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		
		params.gravity = Gravity.CENTER_VERTICAL;
		
		// The add button is the container's only child at first, so addTabView can keep it last by
		// inserting every tab just ahead of it.
		tabContainer.addView(addButton, params);
		
		scrollView.addView(tabContainer);
		
		addView(scrollView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT));
		
		
		scrollView.setOnLayoutChangeListener(new TabListScrollListener(this));
	}
	
	public void addTab(String tabText) {
		// tabs.size() is the position the tab will take once addTabView appends it, so it doubles
		// as the new index.
		final BrowserTabView newTab = new BrowserTabView(getContext(), tabs.size());
		newTab.setText(tabText);
		addTabView(newTab);
		
	}
	
	public void addTypedTab(String tabText, PageType pageType) {
		BrowserTabView newTab;
		switch(pageType) {
			case BROWSER:
				newTab = new BrowserTabView(getContext(), tabs.size());
				break;
			case CREDIT_CARD_DETAILS:
				newTab = new CreditCardDetailsTabView(getContext(), tabs.size());
				break;
			// Page types other than these two add no tab.
			default:
				return;
		}
		
		newTab.setText(tabText);
		addTabView(newTab);
	}
	
	public void addTabWithIconUrl(String tabText, String iconUrl) {
		final BrowserTabView newTab = new BrowserTabView(getContext(), tabs.size());
		
		// The favicon goes straight into the icon view, so hasFixedIcon stays false; a null URL
		// leaves the icon empty.
		if(iconUrl != null) {
			new FaviconLoader().loadFavicon(iconUrl, newTab.getIconView());
		}
		
		newTab.setText(tabText);
		addTabView(newTab);
	}

	public void addTabWithIconRes(String tabText, int res) {
		final BrowserTabView newTab = new BrowserTabView(getContext(), tabs.size());

		newTab.setIcon(res);
		
		// Only the icon_secure resource marks the tab secure; any other icon leaves the flag
		// false.
		if(res == R.drawable.icon_secure) {
			newTab.setSecure(true);
		}
		
		newTab.setText(tabText);
		addTabView(newTab);		
	}
	
	/**
	 * The list listens for close clicks through addCloseListener and for title clicks through
	 * setOnTabClickedListener.
	 */
	private void addTabView(BrowserTabView newTab) {
		// The tab must be in tabs and have its listeners set before clickTitle at the end, because
		// that click reaches onClick, which walks tabs to deselect them and then selects the new
		// tab.
		newTab.addCloseListener(this);
		tabs.add(newTab);
		newTab.setOnTabClickedListener(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		
		params.leftMargin = 2;
		params.rightMargin = 2;
		
		// insert before the trailing add button
		final int index = tabContainer.getChildCount() - 1;
		
		// With two tabs the container holds three children, so index 2 puts the new tab after both
		// tabs and before the add button.
		tabContainer.addView(newTab, index, params);
		
		// Clicking the new title makes the new tab the selected one and notifies selection
		// listeners.
		newTab.clickTitle();
	}
	
	public BrowserTabView getTab(int index) {
		// An index at or past the end returns null.
		if(index < tabs.size()) {
			return tabs.get(index);
		} else {
			return null;
		}
	}
	
	public void removeTab(int index) {
		if(index < tabs.size()) {
			BrowserTabView tab = tabs.get(index);
			tabContainer.removeView(tab);			
			tabs.remove(index);
			
			// Renumbering closes the gap: removing index 1 from three tabs turns the old index 2
			// into 1, so later close clicks still match list positions.
			if(tabs.size() > 0) {
				int newIndex = 0;
				for(BrowserTabView tempTab : tabs) {
					tempTab.setIndex(newIndex);
					
					++newIndex;
				}
			}
			
			// Listeners hear the removed index; no other tab is selected here.
			for(TabSelectionListener l : listeners) {
				l.onTabDeselected(index);
			}
		}
	}
	
	public void setTabTitle(int index, String title) {
		if(index < tabs.size()) {
			BrowserTabView tab = tabs.get(index);
			tab.setText(title);
		}
	}
	
	public void clickTab(int index) {
		if(index < tabs.size()) {
			BrowserTabView tab = tabs.get(index);
			tab.clickTitle();
		}
	}

	public void setTabIcon(int index, int res) {
		if(index < tabs.size()) {
			BrowserTabView tab = tabs.get(index);
			tab.setIcon(res);
		}
	}	
	
	@Override
	public void onTabClosed(int index) {
		// The index comes from the closed tab itself, which the renumbering keeps equal to its
		// list position.
		removeTab(index);
	}

	@Override
	public void onClick(View v) {		
		// The add button adds a tab titled with the loading string; any other view is treated as a
		// tab and cast to BrowserTabView.
		switch(v.getId()) {
			case R.id.addNewButtonId:
				addTab(getResources().getString(R.string.loading));
				break;
			default:
				// Every tab is deselected first, so exactly one tab ends up selected.
				for(BrowserTabView tempTab : tabs) {
					tempTab.setSelected(false);
				}
				
				((BrowserTabView)v).setSelected(true);
						
				for(TabSelectionListener l : listeners) {
					l.onTabSelected(((BrowserTabView)v).getIndex());
				}				
				break;
		}
	}
	
	public void addTabChangeListener(TabSelectionListener l) {
		listeners.add(l);
	}
	
	public boolean hasTabChangeListener(TabSelectionListener l) {
		return listeners.contains(l);
	}
	
	public void setAddButtonVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden button takes no room in the strip.
		if(visible)
			tabContainer.findViewById(R.id.addNewButtonId).setVisibility(View.VISIBLE);
		else
			tabContainer.findViewById(R.id.addNewButtonId).setVisibility(View.GONE);
	}
	
	public void setCloseButtonsVisible(boolean visible) {
		// Only tabs present now change; tabs added later start with their close button shown.
		for(BrowserTabView tab : tabs) {
			tab.setCloseButtonEnabled(visible);
		}
	}
	
}
