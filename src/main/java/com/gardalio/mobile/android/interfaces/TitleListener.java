/*
 * Declares a callback that receives a page's new title as a string.
 */
package com.gardalio.mobile.android.interfaces;

public interface TitleListener {

	public void onTitleChanged(String pTitle);
}
