// Stand-in, under Robolectric, for the socket making of android.net.SSLCertificateSocketFactory, which
// the app's HttpRequester uses for https: the framework's own code asks for the "AndroidOpenSSL"
// provider and casts its sockets to Android's Conscrypt class, neither of which a JVM has. Here the
// sockets come from the JVM's TLS, with its usual certificate checks (the trust store set by
// WebServiceStandIn); the host name is still checked by the http client that asked for them.
package com.gardalio.stub;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import android.net.SSLCertificateSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The two socket factory methods that the http client calls. */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {

	@Implementation
	protected Socket createSocket() throws IOException {
		return jvmFactory().createSocket();
	}

	@Implementation
	protected Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return jvmFactory().createSocket(socket, host, port, autoClose);
	}

	/**
	 * Ignores the factory's own trust managers and handshake timeout, which Android's class
	 * applies.
	 */
	private static SSLSocketFactory jvmFactory() throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, null);
			return context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
