/*
 * Deferred tab update that holds a title, a secure flag and a favicon URL. execute applies them to
 * the browser fragment, then asks it to drop this action.
 */
package com.gardalio.mobile.android.tablet.fragment;

class PendingAction implements ActionCallback {
	final TabbedBrowserFragment owner;
	private String title;
	private boolean isSecure;
	private String favIconUrl;

	public PendingAction(final TabbedBrowserFragment instance,
			                   final String title,
			                   final boolean isSecure,
			                   final String favIconUrl) {
		owner = instance;
		this.title = title;
		this.isSecure = isSecure;
		this.favIconUrl = favIconUrl;
	}
	
	@Override
	public void execute() {
		owner.applyTabInfo(title, isSecure, favIconUrl);
		owner.removePendingAction(this);
	}
	
}
