package com.gardalio.mobile.android.interfaces;

/**
 * Interface indicating that the class wants to be notified of loading state.
 * 
 */
public interface LoadingListener {

	/**
	 * One flag carries both states, so a single method covers the start and end of loading.
	 */
	void setLoading(boolean loading);
}
