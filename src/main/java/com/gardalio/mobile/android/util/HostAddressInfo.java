package com.gardalio.mobile.android.util;

/**
 * Shared mutable state written by DnsLookupTask and read by IpRangeChecker; it has no
 * synchronization.
 */
public class HostAddressInfo {

	/**
	 * IP address of the host . <br/>
	 * works with IPv4/IPv6 .
	 */
	String address;

	/**
	 * Only cleared by reset; no shown code writes it.
	 */
	String hostName;

	/**
	 * True if IP address could not be retrieved.
	 */
	boolean error = false;

	public boolean isError() {
		return error;
	}
}
