package com.gardalio.mobile.android.fastpay;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.gardalio.mobile.android.WSApplication;

/**
 * The parameters the services page URL carries besides the partner id: the device type (phone 4,
 * tablet 3, two more from the Amazon store) and the token.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesUrlTest {

	@Test
	public void phoneDeviceTypeAndToken() {
		assertEquals(4, ServicesWebFragment.getDtid());
		// Only the token is in these params; the device type is asked for separately through
		// getDtid.
		assertEquals("&token=" + WSApplication.getInstance().getTokenGuid(), new PartnerServicesPage().buildQueryParams());
		installedFromAmazon();
		// Installed by the Amazon store, a phone reports 6 instead of 4.
		assertEquals(6, ServicesWebFragment.getDtid());
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletDeviceType() {
		assertEquals(3, ServicesWebFragment.getDtid());
		installedFromAmazon();
		assertEquals(5, ServicesWebFragment.getDtid());
	}

	private static void installedFromAmazon() {
		Application app = RuntimeEnvironment.getApplication();
		// The installer package name alone is what marks the app as coming from the Amazon store.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
	}
}
