package com.gardalio.mobile.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.gardalio.mobile.android.WSApplication;

/**
 * The address-or-search rule of the address bar and the home search bar.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

	@Test
	public void addressesAreOpenedAndAnythingElseIsSearched() {
		assertTrue(DeviceUtils.isWebUrl("example.com"));
		assertTrue(DeviceUtils.isWebUrl("www.example.com/path?q=1"));
		assertTrue(DeviceUtils.isWebUrl("https://example.com"));
		assertTrue(DeviceUtils.isWebUrl("http://127.0.0.1:8089/pages/support.html"));
		assertFalse(DeviceUtils.isWebUrl("cute cats"));
		assertFalse(DeviceUtils.isWebUrl("example"));
		assertFalse(DeviceUtils.isWebUrl(""));
	}

	@Test
	public void searchUrlCarriesTheDeviceTypePartnerAndToken() {
		String token = WSApplication.getInstance().getTokenGuid();

		assertEquals("http://127.0.0.1:8089/search/results?dtid=14&pid=1001&wstoken=" + token + "&src=FromMobileSearchField",
				DeviceUtils.buildSafeSearchUrl(true));
		assertEquals("http://127.0.0.1:8089/search?dtid=14&pid=1001&wstoken=" + token, DeviceUtils.buildSafeSearchUrl(false));
	}
}
