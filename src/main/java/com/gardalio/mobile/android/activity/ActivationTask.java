/*
 * Performs a logon for ActivationActivity as a BackgroundTask. onPreExecute shows a progress
 * dialog, doInBackground fetches the URL passed as the first parameter with an HTTP GET, and
 * onPostExecute passes the body to handleLogonResult. handleLogonResult dismisses the dialog and
 * then either completes activation or shows an error message. Any progress value published through
 * onProgressUpdate also dismisses the dialog.
 */
package com.gardalio.mobile.android.activity;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.widget.EditText;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.BackgroundTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
* The background task for partner logon
* 
*/
class ActivationTask extends BackgroundTask<String, String, String> {
	/**
	 * The screen that receives the dialogs, the error messages and completeActivation. Its
	 * username and password fields are cleared when the server rejects the logon.
	 */
	final ActivationActivity activity;

	ActivationTask(ActivationActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	protected String doInBackground(String... params) {
		return httpGet(params);
	}
	@Override
	protected void onPostExecute(String result) {
		handleLogonResult(result);
	}
	@Override
	protected void onProgressUpdate(String... result) {
		hideProgress(result[0]);
	}
	
	@Override
	protected void onPreExecute() {
		DialogHelper.showProgress(activity, "");
	}
	
	/**
	 * The body is returned only for a 200 status. Any other status, or a protocol or I/O failure,
	 * which is only logged, leaves the result null.
	 */
	protected String httpGet(String... params) {
		String result = null;
		AndroidHttpClient client = AndroidHttpClient.newInstance("");
		try {
			HttpGet get = new HttpGet(params[0]);
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity);
				entity.consumeContent();
			}
		} catch (ClientProtocolException cpe) {
			AppLog.logError("Protocol Error", cpe);
		} catch (IOException ioe) {
			AppLog.logError("IO Error", ioe);
		} finally {
			// Closing in finally releases the client on every path, including after a caught
			// exception.
			client.close();
		}
		return result;
	}

	
	protected void hideProgress(String result) {
		DialogHelper.dismissProgress(activity);
	}

	/**
	 * An empty or null result and unparsable JSON both show partner_logon_fail_message. optBoolean
	 * treats a missing "valid" key as false.
	 */
	protected void handleLogonResult(String result) {
		super.onPostExecute(result);
		DialogHelper.dismissProgress(activity);
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject response = new JSONObject(result);
				if (response.optBoolean("valid")) {
					activity.completeActivation();
				} else if (response.has("error")) {
					DialogHelper.showMessage(activity, activity.getString(R.string.error_generic_title), response.optString("error"), R.string.ok, 0, 0, 0);
				} else {
					DialogHelper.showMessage(activity, activity.getString(R.string.error_generic_title), response.optString("message"), R.string.ok, 0, 0, 0);
					((EditText)activity.findViewById(R.id.password)).setText("");	
					((EditText)activity.findViewById(R.id.username)).setText("");	
				}
			} else {
				DialogHelper.showMessage(activity, activity.getString(R.string.error_generic_title), activity.getString(R.string.partner_logon_fail_message), R.string.ok, 0, 0, 0);
			}
		} catch (JSONException e) {
			DialogHelper.showMessage(activity, activity.getString(R.string.error_generic_title), activity.getString(R.string.partner_logon_fail_message), R.string.ok, 0, 0, 0);
			AppLog.logError("Error parsing json");
		}
	}
}
