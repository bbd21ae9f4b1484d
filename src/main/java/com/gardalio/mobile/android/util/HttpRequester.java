/*
 * Sends GET and JSON POST requests through a pooled Apache DefaultHttpClient, returning the
 * HttpResponse or, after logging, null when execution throws. The constructor builds the client
 * with 60-second connect and read timeouts, HTTP/1.1, no Expect: 100-continue, and http/https
 * schemes on ports 80 and 443. Each request is recorded in a field under lock during its call and
 * cleared in finally. All calls on one instance share its BasicHttpContext.
 */
package com.gardalio.mobile.android.util;

import android.net.SSLCertificateSocketFactory;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;

public class HttpRequester {

	/**
	 * Static, so each new HttpRequester replaces the client used by every instance.
	 */
	private static DefaultHttpClient client;

	private HttpGet getRequest;
	private HttpPost postRequest;

	Object lock = new Object();

	private BasicHttpContext httpContext = new BasicHttpContext();

	public HttpRequester() {
		configureClient();
	}

	private void configureClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		params.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// Android's socket factory with a 60-second handshake timeout and no SSL session cache.
		schemeRegistry.register(new Scheme("https", SSLCertificateSocketFactory
                .getHttpSocketFactory(60 * 1000, null), 443));

		// Pooling lets the shared client run requests from several threads; callers should consume
		// each response entity so its connection returns to the pool.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		client = new DefaultHttpClient(cm, params);
	}

	public HttpResponse executeGet(String url) {
		HttpResponse response = null;

		// The lock guards only the assignment and clearing of the request field; execute itself
		// runs outside it, on this call's own request.
		HttpGet request = new HttpGet(url);
		synchronized (lock) {
			getRequest = request;
		}
		AppLog.logDebug("URL: " + url);

		try {
			response = client.execute(request, httpContext);
		} catch (Exception e) {
			AppLog.logError("doHttpGet. http problem", e);
		} finally {
			synchronized (lock) {
				getRequest = null;
			}
		}

		return response;
	}

	public HttpResponse executePost(String url, String requestBody) {
		HttpResponse response = null;

		HttpPost request = new HttpPost(url);
		synchronized (lock) {
			postRequest = request;

		}
		AppLog.logDebug("URL: " + url);

		StringEntity entity;

		// A null requestBody makes StringEntity throw, which is caught and yields null like any
		// other failure.
		try {
			request.setHeader("Authorization", "YOUR_AUTHORIZATION");
			entity = new StringEntity(requestBody);
			request.setEntity(entity);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-Type", "application/json");

			response = client.execute(request, httpContext);

		} catch (SSLPeerUnverifiedException e) {
			AppLog.logError("doHttpPost. http problem", e);
		} catch (Exception e) {
			AppLog.logError("doHttpPost. http problem", e);
		} finally {
			synchronized (lock) {
				postRequest = null;
			}
		}

		return response;
	}

}
