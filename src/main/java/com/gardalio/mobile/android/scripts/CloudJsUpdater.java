/*
 * Runs in the background to fetch a version string for the page script from a configured URL. When
 * that version is higher than the stored one, it downloads the script and stores it with the
 * version as a JSData record under the key "JScriptKey". ScriptInjector later prefers that stored
 * record over the bundled asset. When the task finishes, its boolean result picks which of the
 * callback's two methods is called.
 */
package com.gardalio.mobile.android.scripts;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.bizdata.DataType;
import com.gardalio.mobile.android.database.JSData;
import com.gardalio.mobile.android.dependencyinjection.InjectorHolder;
import com.gardalio.mobile.android.interfaces.DatabaseAccessInterface;
import com.gardalio.mobile.android.service.UrlProvider;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.BackgroundTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public final class CloudJsUpdater extends BackgroundTask<Void, Void, Boolean> {

    private CloudJsCallback callback;

    public CloudJsUpdater(CloudJsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isOk = true;

        AppLog.logDebug("Checking for version of JS on cloud");
        // The version reply is split on '=', and the text after the first '=' is taken as the
        // version, so "version=2.1" gives "2.1".
        StringBuilder jsResult = fetchString(R.string.partner_url_js_version_check);
        String str = null;
        if (jsResult != null) {
            str = jsResult.toString();
        }

        // A failed request returns null, and a non-200 reply returns an empty builder; both end
        // here with a false result.
        if (TextUtils.isEmpty(str)) {
            isOk = false;
        } else {
            String[] split = str.split("=");
            // A reply with no '=', or with a version not above the stored one, leaves isOk true
            // without downloading anything.
            if (split.length > 1 && isCloudVersionNewer(split[1])) {
                jsResult = fetchString(R.string.partner_url_js_download);
                AppLog.logDebug("Updating JS from cloud");
                // A failed or empty download makes the result false and leaves the stored script
                // as it was.
                if (jsResult != null && jsResult.length() > 0) {
                    JSData jsData = new JSData();
                    jsData.setJs(jsResult.toString());
                    jsData.setVersion(split[1]);

                    DatabaseAccessInterface database = InjectorHolder.getInjector()
                            .getInstance(DatabaseAccessInterface.class);
                    // Removing first clears any earlier record under the same key before the new
                    // one is inserted.
                    database.removeDataObject(DataType.OTHER, "JScriptKey");
                    database.insertDataObject(DataType.OTHER, "JScriptKey", jsData);
                } else {
                    isOk = false;
                }
            }

        }

        // True covers both a completed download and a check that found nothing newer.
        return isOk;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // True calls onUpdated and false calls onUpToDate, so a failed check or download is
        // reported through onUpToDate.
        if (result) {
            notifyUpdated();
        } else {
            notifyUpToDate();
        }
    }

    private boolean isCloudVersionNewer(final String version) {
        boolean newer = false;

        if (!TextUtils.isEmpty(version)) {
            AppLog.logDebug("Cloud JS: v" + version);

            JSData currentJs = (JSData) InjectorHolder.getInjector()
                    .getInstance(DatabaseAccessInterface.class)
                    .getDataObject(DataType.OTHER, "JScriptKey", JSData.class);

            // With no stored script, or an empty stored version, the baseline is 1.0, so the cloud
            // version must exceed 1.0 to count as newer.
            double downloadedVersion = 1.0;
            AppLog.logDebug("App JS: v" + downloadedVersion);

            if (currentJs != null && !TextUtils.isEmpty(currentJs.getVersion())) {
                downloadedVersion = Double.parseDouble(currentJs.getVersion());
            }

            try {
                // Versions compare as decimal numbers: cloud "2.1" beats stored "2.05", but "2.10"
                // equals "2.1" and so is not newer.
                double newVersion = Double.parseDouble(version.trim());
                if (newVersion > downloadedVersion) {
                    newer = true;
                }
            } catch (NumberFormatException e) {
                // A version that is not a decimal number is not taken as newer.
            }
        }

        return newer;
    }

    /**
     * Returns the body of a 200 reply, an empty builder for any other status or a missing body,
     * and null when the request throws ClientProtocolException or IOException. The URL is read
     * from UrlProvider by resource id with the secure flag set.
     */
    private StringBuilder fetchString(final int urlId) {
        StringBuilder sb = new StringBuilder();
        String url = UrlProvider.getInstance().getConfigString(urlId, true);

        HttpClient client = AndroidHttpClient.newInstance("Android");

        try {
            HttpGet get = new HttpGet(url);
            HttpResponse response = client.execute(get);
            StatusLine statusLine = response.getStatusLine();

            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    sb.append(EntityUtils.toString(entity));
                }
            }

        } catch (ClientProtocolException e) {
            AppLog.logDebug("IllegalStateException: " + url);
            sb = null;
        } catch (IOException e) {
            AppLog.logDebug("IOException: " + url);
            sb = null;
        } finally {
            // Closes the client whether or not the request succeeded.
            if (client instanceof AndroidHttpClient) {
                ((AndroidHttpClient) client).close();
            }
        }

        return sb;
    }

    /**
     * Both notify methods do nothing when no callback was given.
     */
    private void notifyUpToDate() {
        if (callback != null) {
            callback.onUpToDate();
        }
    }

    private void notifyUpdated() {
        if (callback != null) {
            callback.onUpdated();
        }
    }
}
