/*
 * Single-method deferred action, implemented by PendingAction to apply tab info later.
 */
package com.gardalio.mobile.android.tablet.fragment;

interface ActionCallback {
	public void execute();
}
