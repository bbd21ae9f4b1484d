package com.gardalio.mobile.android.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Where an account's favicon is looked for: first at the www host of the domain's registrable
 * domain (Guava's InternetDomainName), then at the domain itself; a domain with no registrable
 * domain, such as an IP address, is looked for at itself only.
 */
@RunWith(RobolectricTestRunner.class)
public class FaviconLoaderTest {

	@Test
	public void theRegistrableDomainIsTriedFirst() {
		// co.uk is a public suffix, so firstsamplebank.co.uk is the registrable domain and its www
		// host is tried first; the Google favicon service comes last.
		assertEquals(Arrays.asList("http://www.firstsamplebank.co.uk/favicon.ico",
				"http://www.firstsamplebank.co.uk/images/favicon.ico",
				"http://login.firstsamplebank.co.uk/favicon.ico",
				"http://login.firstsamplebank.co.uk/images/favicon.ico",
				"https://plus.google.com/_/favicon?domain=login.firstsamplebank.co.uk"),
				FaviconLoader.buildCandidateUrls("login.firstsamplebank.co.uk"));
		// An IP address has no registrable domain, so only its own two paths and the service
		// remain.
		assertEquals(Arrays.asList("http://127.0.0.1/favicon.ico", "http://127.0.0.1/images/favicon.ico",
				"https://plus.google.com/_/favicon?domain=127.0.0.1"), FaviconLoader.buildCandidateUrls("127.0.0.1"));
	}
}
