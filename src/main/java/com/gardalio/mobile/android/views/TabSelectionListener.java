package com.gardalio.mobile.android.views;

/**
 * 
 * Tab press listener interface for a tab and the tab Id
 *
 */
public interface TabSelectionListener {
    /**
     * @param tabId
     *            id of the tab that was selected
     */
    public void onTabSelected(int tabId);

    /**
     * @param tabId
     *            id of the tab that was deselected
     */
    public void onTabDeselected(int tabId);

}
