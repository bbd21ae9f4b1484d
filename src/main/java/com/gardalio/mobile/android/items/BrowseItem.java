package com.gardalio.mobile.android.items;

/**
 * A sync peer found on the local network: its advertised name and its IP address.
 */
public class BrowseItem {
	private final String name;
	private final String address;

	public BrowseItem(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		return name + " (" + address + ")";
	}
}
