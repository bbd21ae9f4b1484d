/*
 * Actions that ActionDispatcher.dispatch switches on to pick its behaviour.
 */
package com.gardalio.mobile.android.action;

public enum DispatchAction {
	
	AUTHENTICATE,
	GET_SEARCH_URL,
	IS_URL_IN_SUB_SEARCH_DOMAIN
	

}
