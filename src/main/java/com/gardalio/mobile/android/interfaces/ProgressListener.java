package com.gardalio.mobile.android.interfaces;

/**
 * Interface indicating that the class can listen for and handle progress
 * 
 */
public interface ProgressListener {

	/**
	 * The value is named as a percent. Flagged reports its digit count through it.
	 */
	public void onProgress(int pPercent);
}
