package com.gardalio.mobile.android.tablet.fragment;

/**
 * Applies stored tab info when it fires, then unregisters itself so it runs only once.
 */
class PendingAction implements ActionCallback {
	final TabbedBrowserFragment owner;
	private String key;
	private boolean val;
	private String ref;

	public PendingAction(final TabbedBrowserFragment instance,
			                   final String key,
			                   final boolean val,
			                   final String ref) {
		owner = instance;
		this.key = key;
		this.val = val;
		this.ref = ref;
	}
	
	@Override
	public void execute() {
		owner.applyTabInfo(key, val, ref);
		owner.removeTabListener(this);
	}
	
}
