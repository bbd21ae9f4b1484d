package com.gardalio.mobile.android.interfaces;

import com.gardalio.mobile.android.browser.PageFinishedEvent;

/**
 * Handler interface to be defined by the requester of a resource.
 * 
 */
public interface ResourceCallback {

    /**
     * Registered through WebLoader.addResourceCallback and handed the page-finished event.
     */
    void onResource(PageFinishedEvent event);
}
