package com.gardalio.mobile.android.util;

/**
 * Called once per lookup with the result; check isError before reading the address.
 */
public interface DnsLookupListener {
	/**
	 * Informs the listener that resolution of host address is completed.
	 * @param hostInfo the data structure containing information whether effort was actually successful or not.
	 */
	public void onHostResolved(HostAddressInfo hostInfo);
}
