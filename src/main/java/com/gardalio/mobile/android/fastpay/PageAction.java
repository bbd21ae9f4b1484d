/*
 * Names three page commands: REFRESH, STOP and CLEAR.
 */
package com.gardalio.mobile.android.fastpay;

enum PageAction
{
	REFRESH,
	STOP,
	CLEAR
}
