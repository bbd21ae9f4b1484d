/*
 * Declares the three constants INCOMPLETE, COMPLETE and SYNC, with no other members.
 */
package com.gardalio.mobile.android.bizdata;

public enum LoginDataStatus
{
	INCOMPLETE,
	COMPLETE,
	SYNC
}
