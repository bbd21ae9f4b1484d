package com.gardalio.mobile.android.views;

/**
 * Holds a page listener of {@link WSViewPager}. Equal when the wrapped listeners are equal, so
 * the pager can tell a listener it already has.
 */
class PageListenerWrapper<T> {

	private final T listener;

	PageListenerWrapper(T listener) {
		this.listener = listener;
	}

	T getListener() {
		return listener;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PageListenerWrapper)) {
			return false;
		}
		Object other = ((PageListenerWrapper<?>) o).listener;
		// Two wrappers of null are equal; otherwise the listeners' own equals() decides.
		return listener == null ? other == null : listener.equals(other);
	}

	@Override
	public int hashCode() {
		// Follows equals(): equal listeners give equal hashes, and null gives 0.
		return listener == null ? 0 : listener.hashCode();
	}
}
