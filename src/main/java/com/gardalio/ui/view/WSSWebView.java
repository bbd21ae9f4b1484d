/*
 * WebView subclass that turns on JavaScript-ready settings when built, accepts only a
 * WSSWebViewClient, and sends data to the page by evaluating scripts. fillFields validates some
 * card and address values, serializes them with Gson and calls the page's gardalio.fillFields. A
 * destroyed flag set in destroy lets callers such as ScriptInjector skip views that are gone.
 * Pause, resume and the software-layer switch go through reflection and log failures instead of
 * throwing.
 */
package com.gardalio.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.gardalio.util.GsonProvider;
import com.gardalio.util.WssLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class WSSWebView extends WebView {

    /**
     * Set once destroy runs and never cleared; atomic, so a check from another thread sees the
     * change.
     */
    private AtomicBoolean destroyed = new AtomicBoolean(false);

    public WSSWebView(Context context) {
        this(context, null);
    }

    public WSSWebView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public boolean isDestroyed() {
        return destroyed != null && destroyed.get();
    }

    /**
     * Returns true for null or for any WebView that is not a WSSWebView, so callers treat unknown
     * views as unusable.
     */
    public static boolean isViewDestroyed(WebView webView) {
        boolean destroyed = true;
        if(webView != null && (webView instanceof WSSWebView)) {
            destroyed = ((WSSWebView)webView).isDestroyed();
        }

        return destroyed;
    }

    public WSSWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        configureSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void configureSettings() {
        // JavaScript, database and DOM storage are on, form and password saving are off, and pages
        // are laid out on a wide viewport zoomed out to fit.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setSaveFormData(false);
        settings.setSavePassword(false);

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setGeolocationEnabled(true);
        settings.setSupportZoom(true);

        // Pinch zoom uses the built-in controls but hides the on-screen zoom buttons; these calls
        // exist only from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        }
    }

    public void setWSSWebChromeClient(WSSWebChromeClient client) {
        super.setWebChromeClient(client);
    }

    @SuppressLint("AddJavascriptInterface")
    public void setWSSWebViewClient(WSSWebViewClient client) {
        client.attach(this);
        super.setWebViewClient(client);

        // Expose the client to the page's JavaScript as "Android", only where the page sees no
        // more than its @JavascriptInterface methods (below API 17 it could reach any by reflection)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addJavascriptInterface(client, "Android");
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Blocked so that every client passes through setWSSWebViewClient, where it is attached
        // and exposed to JavaScript.
        throw new RuntimeException("Not supported. Use setWSSWebViewClient");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void evaluateScript(String script) {

        // From API 19 the script runs with no result callback; earlier it is loaded as a
        // javascript: URL, which also returns nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    /**
     * Builds a map with keys user, creditCard, shippingAddress and billingAddress and passes it as
     * JSON to gardalio.fillFields; a null user or card is left out, and any validation failure
     * throws before the script runs.
     */
    public void fillFields(Map user, Map creditCard, Map shippingAddress, Map billingAddress) throws ValidationException {

        Map fields = new HashMap();
        Gson gson = GsonProvider.getGson();

        if(user != null) {
            fields.put("user", user);
        }

        if(creditCard != null) {

            // Month and year, when present, must be boxed Integers, so 12 passes while "12" or 12L
            // throws.
            if(creditCard.containsKey("expireMonth") && !(creditCard.get("expireMonth") instanceof Integer)) {
                throw new ValidationException("Credit card expireMonth must be of Integer type");
            }

            if(creditCard.containsKey("expireYear") && !(creditCard.get("expireYear") instanceof Integer)) {
                throw new ValidationException("Credit card expireYear must be of Integer type");
            }

            fields.put("creditCard", creditCard);
        }

        // validateAddress returns true unless it throws, so a null address is still put under its
        // key.
        if(validateAddress(shippingAddress)) {
            fields.put("shippingAddress", shippingAddress);
        }

        if(validateAddress(billingAddress)) {
            fields.put("billingAddress", billingAddress);
        }

        String script = "gardalio.fillFields(" + gson.toJson(fields) + ")";
        evaluateScript(script);
    }

    private boolean validateAddress(Map address) throws ValidationException {

        boolean valid = true;
        if(address != null) {

            // An empty state is allowed; otherwise it needs exactly two characters, so "CA" passes
            // and "Cal" throws.
            if(address.containsKey("state") && !TextUtils.isEmpty(address.get("state").toString()) && address.get("state").toString().length() != 2) {
                throw new ValidationException("State on billing address must be 2 characters long");
            }

            // A zip given as the Integer 90210 throws; it must be a String.
            if(address.containsKey("zip") && !(address.get("zip") instanceof String)) {
                throw new ValidationException("Zip on billing address must be of String type");
            }
        }

        return valid;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void useSoftwareLayer() {

        // Only below API 18: setLayerType is found and invoked by reflection with a null paint,
        // and lookup or call failures are logged, not thrown.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Method m;
            try {
                m = getClass().getMethod(
                        "setLayerType", Integer.TYPE, Paint.class);
                if (m != null) {
                    m.invoke(this, WebView.LAYER_TYPE_SOFTWARE, null);
                }
            }  catch (NoSuchMethodException e) {
                WssLogger.error("Cannot change layer type : " + e.getMessage());
            } catch (InvocationTargetException e) {
                WssLogger.error("Cannot change layer type : " + e.getMessage());
            } catch (IllegalAccessException e) {
                WssLogger.error("Cannot change layer type : " + e.getMessage());
            }
        }
    }

    public void pause() {
        invokeWebViewMethod("onPause");
    }

    public void resume() {
        invokeWebViewMethod("onResume");
    }

    /**
     * Calls WebView's public no-argument method of that name on this view; if it is missing or
     * fails, the error is logged and nothing is thrown.
     */
    private void invokeWebViewMethod(String methodName) {

        try {
            Method method = WebView.class.getMethod(methodName);
            method.invoke(this);
            WssLogger.debug("WSSWebView " + methodName);
        } catch (NoSuchMethodException e) {
            WssLogger.error("Error invoking " + methodName);
        } catch (IllegalAccessException e) {
            WssLogger.error("Error invoking " + methodName);
        } catch (InvocationTargetException e) {
            WssLogger.error("Error invoking " + methodName);
        }
    }

    @Override
    public void destroy() {
        // The flag is set before the platform teardown so isViewDestroyed reports true from that
        // point on.
        destroyed.set(true);
        super.destroy();
    }
}
