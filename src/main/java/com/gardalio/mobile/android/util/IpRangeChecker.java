package com.gardalio.mobile.android.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class IpRangeChecker {

	static HostAddressInfo hostInfo = new HostAddressInfo();

	/**
	 * Check to see if IP address is listed in the configuration. Checks by IP address and IP range.
	 * 
	 * @param ipString comma separated ip addresses or range (e.g. given in the form of xxx.xxx.xxx.xxx-xxx.xxx.xxx.xxx)
	 * @return <b>true</b> if host IP is an IPv6 address or matches IP address or IP range.
	 */
	public static boolean isIpListed(String ipString) {
		// ipString is split on commas, so it must not be null; an exact match must equal a whole
		// entry of the list.
		String[] ipAddresses = ipString.split(",");
		String ipToMatch = hostInfo.address;
		// match by IP
		if (InetAddressUtils.isIPv6Address(ipToMatch) || Arrays.asList(ipString.replace(" ", "").split(",")).contains(ipToMatch)) {
			return true;
		} else if (!ipString.contains("-")) {
			// When the list has no ranges at all, a miss is final and no range parsing is done.
			AppLog.logInfo("IP not in database yet: ", ipToMatch);
			return false;
		}

		// match by IP range
		List<String> rangeList = new ArrayList<String>();
		for (String ipAddr : ipAddresses) {
			if (ipAddr.contains("-")) {
				rangeList.add(ipAddr);
			}
		}
		int totalSize = rangeList.size();
		if (totalSize == 0) {
			AppLog.logInfo("IP not in database yet: ", ipToMatch);
			return false;
		} else {
			// Ranges are tried in list order, and the first one that contains the host address
			// wins.
			for (int i = 0; i < totalSize; i++) {
				if (ipInRange(ipToMatch, rangeList.get(i))) {
					return true;
				}
			}
		}
		AppLog.logInfo("IP not in database yet: ", ipToMatch);
		return false;
	}

	/**
	 * Check to see if the host IP address falls in the given IP address range
	 * given in the form xxx.xxx.xxx.xxx-xxx.xxx.xxx.xxx
	 * @param ipToMatch the host IPv4 address
	 * @param range the IP address range
	 * @return <b>true</b> if host IP address is within the given range. Otherwise, it's considered that ip address
	 * does not belong to this range <b>false</b> is returned.
	 */
	private static boolean ipInRange(String ipToMatch, String range) {

		boolean result = false;
		final String MINUS_DELIM = "-";
		final String DOT_ESCAPE_DELIM = "\\.";
		final int IPV4_DIGIT_COUNT = 4;

		final String[] rangeLimits = range.split(MINUS_DELIM);
		final String minIpStr = rangeLimits[0];
		// A range without "-" throws ArrayIndexOutOfBounds, and non-numeric octets throw
		// NumberFormatException; neither is caught here.
		final String maxIpStr = rangeLimits[1];
		final String[] minIpTokens = minIpStr.split(DOT_ESCAPE_DELIM);
		final String[] maxIpTokens = maxIpStr.split(DOT_ESCAPE_DELIM);
		final String[] hostIpTokens = ipToMatch.split(DOT_ESCAPE_DELIM);

		if (minIpTokens.length >= IPV4_DIGIT_COUNT && maxIpTokens.length >= IPV4_DIGIT_COUNT
				&& hostIpTokens.length >= IPV4_DIGIT_COUNT) {

			long hostIp = 0, minIp = 0, maxIp = 0;

			// check if the host IP falls between the min and max IP addresses, each read as one number.
			for (int i = 0; i < IPV4_DIGIT_COUNT; i++) {
				hostIp = hostIp * 256 + Integer.parseInt(hostIpTokens[i].toString().trim());
				minIp = minIp * 256 + Integer.parseInt(minIpTokens[i].toString().trim());
				maxIp = maxIp * 256 + Integer.parseInt(maxIpTokens[i].toString().trim());
			}
			result = (minIp <= hostIp) && (maxIp >= hostIp);
		}

		return result;
	}

	public static String getAddress(){
		return hostInfo.address;
	}

	public static void reset(){
		hostInfo.address = null;
		hostInfo.error = false;
		hostInfo.hostName = null;
	}

}
