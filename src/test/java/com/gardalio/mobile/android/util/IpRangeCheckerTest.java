package com.gardalio.mobile.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The allowed-address check before a sign-on site opens: the address the site's host resolved to
 * must be one of the site's listed addresses or fall in one of its ranges (both ends included);
 * an IPv6 address is let through.
 */
@RunWith(RobolectricTestRunner.class)
public class IpRangeCheckerTest {

	/**
	 * One single address and two ranges; the last range spans third parts 2 to 4.
	 */
	private static final String GOOD_IPS = "10.0.0.1,127.0.0.0-127.0.0.255,192.168.2.0-192.168.4.255";

	@Test
	public void anAddressMustBeListedOrInARange() {
		assertTrue(listed("10.0.0.1", GOOD_IPS));
		assertTrue(listed("127.0.0.1", GOOD_IPS));
		assertTrue(listed("127.0.0.0", GOOD_IPS));
		assertTrue(listed("127.0.0.255", GOOD_IPS));
		// Inside the range because its third part, 3, lies between 2 and 4.
		assertTrue(listed("192.168.3.200", GOOD_IPS));
		assertFalse(listed("127.0.1.0", GOOD_IPS));
		assertFalse(listed("192.168.5.1", GOOD_IPS));
		assertFalse(listed("10.0.0.2", GOOD_IPS));
		// A range compares whole addresses, not each part alone; a listed address must match in full.
		assertTrue(listed("10.0.5.1", "10.0.0.0-10.1.0.255"));
		assertFalse(listed("10.0.0.1", "10.0.0.12,127.0.0.1"));
		// With no range in the list, only the listed addresses pass.
		assertTrue(listed("127.0.0.1", "127.0.0.1"));
		assertFalse(listed("127.0.0.2", "127.0.0.1,10.0.0.1"));
		assertTrue(listed("2001:db8::1", "127.0.0.1"));
	}

	private static boolean listed(String address, String goodIps) {
		// The checker keeps static state, so it is reset before every call and only then given the
		// address.
		IpRangeChecker.reset();
		IpRangeChecker.hostInfo.address = address;
		return IpRangeChecker.isIpListed(goodIps);
	}
}
