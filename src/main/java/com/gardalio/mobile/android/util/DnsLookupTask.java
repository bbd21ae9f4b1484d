package com.gardalio.mobile.android.util;

import java.net.InetAddress;
import java.net.URL;

/**
 * Finds out the IP address of the host. It is a background task that resolves the host address to an IP address
 * in background thread. Listener instance could be used to listen to the event.
 * 
 */
public class DnsLookupTask extends BackgroundTask<String, Void, HostAddressInfo> {

	private DnsLookupListener listener;

	public DnsLookupTask(DnsLookupListener listener) {
		this.listener = listener;
	}

	@Override
	protected HostAddressInfo doInBackground(String... params) {

		// The shared static instance is reset and filled in place, so the same object is returned
		// each time and also read by IpRangeChecker.
		if (IpRangeChecker.hostInfo == null)
			IpRangeChecker.hostInfo = new HostAddressInfo();
		IpRangeChecker.reset();
		try {
			// The argument must be a full URL with a scheme; a bare host name throws and is
			// reported as an error.
			URL url = new URL(params[0]);
			String host = url.getHost();
			InetAddress address = InetAddress.getByName(host);
			String ip = address.getHostAddress();
			IpRangeChecker.hostInfo.address = ip;
			IpRangeChecker.hostInfo.error = false;
		} catch (Exception ex) {
			ex.printStackTrace();
			IpRangeChecker.hostInfo.error = true;
			IpRangeChecker.hostInfo.address = null;
			AppLog.logError("Error while getting IP for host " + params[0] + ". Error message : " + ex.getMessage());
		}

		return IpRangeChecker.hostInfo;
	}

	@Override
	protected void onPostExecute(HostAddressInfo result) {
		// The listener runs on the thread that called onPostExecute, and it receives the shared
		// info, whose error flag reports failure.
		if (result != null && listener != null) {
			listener.onHostResolved(result);
		}
	}
}
