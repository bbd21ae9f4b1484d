// Stand-in, under Robolectric, for the default https scheme of Android's built-in Apache HTTP client:
// httpclient 4.5's default registry names its own SSL socket factory, but in the Robolectric sandbox
// that class name is taken by the Android framework's older one, which 4.5 cannot use. Here the
// https scheme gets the socket factory Android's AndroidHttpClient uses
// (SSLCertificateSocketFactory.getHttpSocketFactory), so DefaultHttpClient and AndroidHttpClient can
// make https requests with the usual certificate and host name checks.
package com.gardalio.stub;

import android.net.SSLCertificateSocketFactory;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The default scheme registry: http on 80, https on 443. */
@Implements(SchemeRegistryFactory.class)
public class ShadowSchemeRegistryFactory {

	@Implementation
	protected static SchemeRegistry createDefault() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// Unlike httpclient's default, this https factory sets a 60-second handshake timeout.
		registry.register(new Scheme("https", SSLCertificateSocketFactory.getHttpSocketFactory(60 * 1000, null), 443));
		return registry;
	}
}
