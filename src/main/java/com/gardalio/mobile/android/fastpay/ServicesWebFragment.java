/*
 * Abstract retained fragment that hosts a WebView for a partner services page; each subclass
 * supplies the base address through getHomeUrl. The root view is inflated once and reattached on
 * later onCreateView calls. onResume resumes the WebView, registers a connectivity receiver and
 * reloads the home page unless the page already shows the fully built home address; onPause
 * reverses these steps. loadUrl sends every address through buildUrl, which appends the dtid, pid,
 * v, tid and b parameters, and shows a bundled offline page when there is no network. handleUrl
 * opens store links and app-launch links directly, and any other link in a browser tab or
 * BrowserActivity.
 */
package com.gardalio.mobile.android.fastpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.activity.BrowserActivity;
import com.gardalio.mobile.android.browser.WSCustomWebView;
import com.gardalio.mobile.android.market.AppStore;
import com.gardalio.mobile.android.market.StoreLauncher;
import com.gardalio.mobile.android.tablet.activity.HomeActivity;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class ServicesWebFragment extends ChildStackFragment {

    /**
     * Kept across view recreation because the instance is retained, so onCreateView can return the
     * same view with its WebView state instead of inflating anew.
     */
    private View rootView;
    /** Whether the progress indicator is shown, e.g. while a page is loading **/
    boolean progressIndicatorShown = false;
    boolean active = false;
    private String instanceTag = "";
    WSCustomWebView webView;

    /**
     * Registered on the application context in onResume and unregistered in onPause. The two calls
     * must stay paired, because unregistering a receiver that was never registered throws.
     */
    private ConnectivityReceiver connectivityReceiver;
    boolean firstLoad = true;
    /**
     * The last fully built URL handed to loadUrl, recorded even when the offline page is shown
     * instead.
     */
    String currentUrl = "";

    /**
     * setRetainInstance(true) keeps this object through configuration changes, so rootView and
     * webView survive rotation.
     */
    public ServicesWebFragment() {
        connectivityReceiver = new ConnectivityReceiver(this);
        setRetainInstance(true);
        AppLog.logDebug(getClass().getSimpleName() + " Created");
    }

    @Override
    protected String getTrackingName() {
        return "Partner Services";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view is detached from its old parent first, because a view can have only one
        // parent and adding it to the new container would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_services, null);
            AppLog.logDebug("rootView is null");
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
       // Runs on every onCreateView call, including reuse, so the WebView settings and clients are
       // applied again each time.
       setUpWebView(rootView);
        return rootView;

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(View rootView) {


        Bundle arguments = this.getArguments();
        if (arguments != null) {
            boolean showSearch = arguments.getBoolean("show_search");
            // The partner_show_homescreen_searchbar resource is checked last and can hide the
            // search bar even when show_search asks for it.
            if (showSearch) {
                rootView.findViewById(R.id.search_container).setVisibility(View.VISIBLE);
            }
            if (arguments.containsKey("instance_tag")) {
                instanceTag = arguments.getString("instance_tag");
            }
        }
        // findView searches the rootView field, which holds the same view that onCreateView passed
        // in.
        webView = (WSCustomWebView) findView(R.id.browser);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setFocusable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.requestFocus();
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportMultipleWindows(true);
        if (DeviceUtils.isTablet(WSApplication.getInstance())) {
            settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0; en-us; AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Safari/534.30");
        }

        webView.setWSSWebViewClient(new PageWebViewClient(this));
        webView.setWSSWebChromeClient(new PopupWindowChromeClient(this, getSherlockActivity()));

        if (!WSApplication.getInstance().getResources().getBoolean(R.bool.partner_show_homescreen_searchbar)) {
            // partner may not want the search.
            rootView.findViewById(R.id.search_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the webview got paused
        if (webView != null) {
            webView.resume();
        }
        active = true;
        firstLoad = true;
        // Connectivity changes are delivered to connectivityReceiver only while the fragment is
        // resumed.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().getApplicationContext().registerReceiver(connectivityReceiver, filter);
        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(progressIndicatorShown);

          // The reload test compares against the built URL, which includes v and tid. So a change
          // in either value, or any page the user navigated to, sends the view back to the home
          // page on resume.
          if (TextUtils.isEmpty(webView.getUrl()) // empty/first view
                || webView.getUrl().contains("no_internet.html") // no internet on last view
                || !webView.getUrl().equals(buildUrl(getHomeUrl()))) { // someone changed the instance default

            loadUrl(getHomeUrl());

        }
    }

    @Override
    public void onPause() {
        if (webView != null && getSherlockActivity() != null && !getSherlockActivity().isFinishing()) {
            webView.pause();
        }
        active = false;
        // active is now false, so the indicator is hidden, but progressIndicatorShown is left
        // unchanged so onResume can restore it.
        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(active);
        getActivity().getApplicationContext().unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    // Triggered when we are pushed out of memory
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (webView != null) {
            webView.freeMemory();
        }
    }

    static int getDtid() {
        // Device type id: 4 on phones, 3 on tablets, raised by 2 for the Amazon store
        int deviceTypeId = 4;
        if (DeviceUtils.isTablet(WSApplication.getInstance())) {
            deviceTypeId = 3;
        }
        // getStore must not return null here, because equals is called on its result.
        AppStore store = StoreLauncher.getStore();
        if (store.equals(AppStore.AMAZON)) {
            deviceTypeId += 2;
        }
        return deviceTypeId;
    }

    /**
     * Build the url with *all* necessary parameters.
     *
     * @return The full url string including the host url.
     */
    protected String buildUrl(String homeUrl) {
        StringBuilder sb = new StringBuilder(homeUrl);
        sb.append('&').append("dtid")
                .append('=')
                .append(getDtid());
        sb.append('&').append("pid")
                .append('=')
                .append(getString(R.string.partner_id));
        sb.append(buildQueryParams());
        return sb.toString();
    }

    /**
     * Pass an unbuilt URL: a URL that already went through buildUrl would get every parameter
     * appended twice.
     */
    void loadUrl(String url) {
        url = buildUrl(url);
        currentUrl = url;
        AppLog.logDebug(url);
        // If the network is not available, show the offline page
        if (!WSApplication.getInstance().isNetworkAvailable()) {
            // onResume notices this page in its reload test and retries the home URL on the next
            // resume.
            webView.loadUrl("file:///android_asset/no_internet.html");
        } else {
            Map<String, String> header = new HashMap<String, String>(1);
            // The WebView's default user agent is also sent in an X-User-Agent header, alongside
            // the User-Agent string set above for tablets.
            header.put("X-User-Agent", webView.getDefaultUserAgent());
            webView.loadUrl(url, header);
        }
    }

    protected String buildQueryParams() {
        // UTF-8 support is required on every Java platform, so the catch blocks below do not run
        // in practice. A null version name or token guid, however, would make URLEncoder.encode
        // throw.
        StringBuilder buffer = new StringBuilder();
        String version = WSApplication.getInstance().getVersionName();
        try {
            buffer.append('&').append('v').append('=')
                    .append(URLEncoder.encode(version, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            AppLog.logError("Error ", e.getMessage());
        }
        String tid = WSApplication.getInstance().getTokenGuid();
        try {
            buffer.append('&').append("tid").append('=')
                    .append(URLEncoder.encode(tid, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            AppLog.logError("Error ", e.getMessage());
        }
        String make = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        int osVer = Build.VERSION.SDK_INT; // 9 (gingerbread) 10 (gingerbread mr1) 14 ice cream sandwich
        // Model "M1", SDK 19 and maker "Z" give "M1;19;Z", which is encoded as "M1%3B19%3BZ".
        // Because the default locale is used, %d prints that locale's digits.
        String blob = String.format(Locale.getDefault(), "%s;%d;%s", model, osVer, make);
        try {
            buffer.append('&').append('b').append('=').append(URLEncoder.encode(blob, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            AppLog.logError("Error ", e.getMessage());
        }
        return buffer.toString();
    }

    protected abstract String getHomeUrl();

    protected abstract boolean shouldOverrideUrl(String url);

    /**
     * Handles a url: store links and app launch links are opened directly, anything else in a browser.
     *
     * @param url to handle.
     * @return always true
     */
    final boolean handleUrl(String url) {
        // Only URLs whose query contains '=' are checked as store or app-launch links. A malformed
        // URL is logged and falls through to the browser.
        try {
            URL webUrl = new URL(url);
            String host = webUrl.getHost();
            String query = webUrl.getQuery();
            if (!TextUtils.isEmpty(query)) {
                if (query.contains("=")) {
                    if (StoreLauncher.launchIfStoreUrl(getSherlockActivity(), url)) {
                        return true;
                    } else if (host.contains("app-launch.example")) {
                        // The package name is the value of the first query pair, so
                        // "?pkg=a.b.c&z=1" gives "a.b.c". If that pair has no '=', indexOf returns
                        // -1 and the whole pair is used.
                        String firstPair = query.split("&")[0];
                        String packageName = firstPair.substring(firstPair.indexOf('=') + 1);
                        launchApp(packageName);
                        return true;
                    }
                }
            }
        } catch (MalformedURLException e) {
            AppLog.logError("Error", e);
        }

        // On tablets the hosting activity must be a HomeActivity, or this cast throws.
        if (DeviceUtils.isTablet(getSherlockActivity())) {
            ((HomeActivity) getSherlockActivity()).openBrowserTabWithUrl(url);
        } else {
            Intent intent = new Intent(this.getSherlockActivity(), BrowserActivity.class);
            intent.putExtra("webUrl", url);
            startActivity(intent);
        }
        return true;
    }

    private void launchApp(String packageName) {
        try {
            // If the package has no launch intent, the lookup returns null and startActivity
            // throws. That exception is caught and logged, and nothing opens.
            startActivity(getSherlockActivity().getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            AppLog.logError("Unable to open app with package name " + packageName, e);
        }
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onDestroy() {
        // The field is set to null after destroy so the null checks in onResume, onPause and
        // onLowMemory skip the destroyed view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * None of the four dialog callbacks does anything in this class; subclasses can override them.
     */
    @Override
    public void onPositiveClick(int dialogId, Bundle extraInfo) {

    }

    @Override
    public void onNegativeClick(int dialogId, Bundle extraInfo) {

    }

    @Override
    public void onNeutralClick(int dialogId, Bundle extraInfo) {

    }

    @Override
    public void onCancelled(int dialogId, Bundle extraInfo) {

    }
}
