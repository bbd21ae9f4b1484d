/*
 * Declares the two callbacks CloudJsUpdater chooses between when its background check finishes.
 */
package com.gardalio.mobile.android.scripts;

public interface CloudJsCallback {

    void onUpToDate();

    void onUpdated();
}
