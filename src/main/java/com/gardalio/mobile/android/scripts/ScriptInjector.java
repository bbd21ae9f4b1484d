/*
 * Hands a page script to an InjectableWebViewClient. It prefers the script CloudJsUpdater stored
 * under "JScriptKey" and falls back to the bundled asset when none is stored or the stored one is
 * empty. The two public methods choose between replacing the client's script and appending to it.
 * Stored text is passed as a string and the asset as a stream.
 */
package com.gardalio.mobile.android.scripts;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.bizdata.DataType;
import com.gardalio.mobile.android.browser.InjectableWebViewClient;
import com.gardalio.mobile.android.database.JSData;
import com.gardalio.mobile.android.dependencyinjection.InjectorHolder;
import com.gardalio.mobile.android.interfaces.DatabaseAccessInterface;
import com.gardalio.mobile.android.util.AppLog;

import java.io.IOException;
import java.io.InputStream;

public class ScriptInjector {

    private static String scriptAssetName = "cgps.js";


    public static void injectScript(final Context context,
            final InjectableWebViewClient webViewClient) {
        injectScriptInternal(context, webViewClient, false);
    }

    public static void injectScriptAtEnd(final Context context,
            final InjectableWebViewClient webViewClient) {
        injectScriptInternal(context, webViewClient, true);
    }

    private static void injectScriptInternal(final Context context,
            final InjectableWebViewClient webViewClient, final boolean append) {
        JSData jsData = (JSData) InjectorHolder.getInjector().getInstance(DatabaseAccessInterface.class)
                .getDataObject(DataType.OTHER, "JScriptKey", JSData.class);

        // An empty stored script is treated as absent, so the bundled asset is used instead.
        if (jsData == null || TextUtils.isEmpty(jsData.getJs())) {
            // Default to our built in JS
            if (append) {
                webViewClient.appendScriptFromStream(openAsset(context, scriptAssetName));
            } else {
                webViewClient.loadScript(openAsset(context, scriptAssetName));
            }
        } else {
            // We have custom JS from the JS cloud
            if (append) {
                webViewClient.appendScript(jsData.getJs());
            } else {
                webViewClient.setInjectedScript(jsData.getJs());
            }
        }
    }

    /**
     * Opens the asset through the application instance's AssetManager; on IOException it logs the
     * error and returns null, and that null is passed to the web view client unchanged.
     */
    private static InputStream openAsset(final Context context, final String assetName) {
        AssetManager assetMgr = WSApplication.getInstance().getAssets();

        InputStream inputStream = null;
        try {
            inputStream = assetMgr.open(assetName);
        } catch (IOException e) {
            AppLog.logError("Error opening " + assetName + " from assets ");
        }

        return inputStream;
    }

}
