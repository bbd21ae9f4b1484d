/*
 * Empty class that implements the Marker interface and adds no members.
 */
package com.gardalio.mobile.android.c;

import com.gardalio.mobile.android.interfaces.Marker;

public class DefaultAccountsCallback implements Marker

{
}
