/*
 * Fetches the subscription-status URL given as the only parameter on a background thread. On HTTP
 * 200 it passes the body to onPostExecute, which stores the reply's "valid" flag as the
 * application's subscribed state; any failure yields null and leaves that state alone.
 */
package com.gardalio.mobile.android.tracking;

import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.BackgroundTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class TokenVerifyTask extends BackgroundTask<String, String, String> {

	final Tracker tracker;

	TokenVerifyTask(Tracker tracker) {
		this.tracker = tracker;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpClient client = new DefaultHttpClient();
		// params[0] is the full verify URL, the token GUID already appended by
		// Tracker.buildVerifyUrl.
		HttpGet request = new HttpGet(params[0]);
		String output = null;
		try {
			HttpResponse response = client.execute(request);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				// toString decodes the bytes with the platform default charset.
				output = out.toString();
			} else {
				// Closing the content stream releases the connection before the reason phrase is
				// thrown as an IOException, which the catch below logs, so output stays null.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			AppLog.logDebug("Protocol Error", e);
		} catch (IOException e) {
			AppLog.logDebug("IO Error", e);
		} finally {
			// Runs on success and failure alike, freeing this one-off client's connections.
			client.getConnectionManager().shutdown();
		}
		return output;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				// optBoolean yields false when "valid" is missing, so a reply without the flag
				// marks the user as not subscribed.
				boolean status = json.optBoolean("valid");
				WSApplication.getInstance().setCgpsSubscribed(status);
			} catch (JSONException e) {
				AppLog.logError("Error parsing JSON", e);
			}
		}
	}
}
