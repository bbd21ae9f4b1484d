// Stand-in for android.net.http.AndroidHttpClient, which the Android SDK dropped in API 23: the
// same factory and settings (60 s timeouts, no automatic redirects, the given user agent), with
// the requests handed on to Apache httpclient 4.5.
package android.net.http;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * An HttpClient whose execute, getParams and close come from httpclient's DefaultHttpClient.
 */
public final class AndroidHttpClient extends DefaultHttpClient {

	private AndroidHttpClient() {
		// A pooled manager, so a second request may run before the first response is consumed.
		super(new PoolingClientConnectionManager());
	}

	/**
	 * Unlike the platform class, this client also allows requests on the main thread.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setUserAgent(params, userAgent);
		return client;
	}
}
