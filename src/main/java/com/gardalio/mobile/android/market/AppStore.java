/*
 * Describes two app stores, each by a name, URL scheme, web host, query parameter and path. These
 * values are used to recognise store links and to build a link to an app's store page, and
 * fromName maps a stored name back to a constant.
 */
package com.gardalio.mobile.android.market;

import android.text.TextUtils;

public enum AppStore {
    AMAZON("amazon", "amzn://", "www.amazon.com/gp/mas/dl/android", "p", "apps/android"),
    GOOGLE_PLAY("google_play", "market://", "play.google.com/store", "id", "details");

    private String name;
    private String scheme;
    private String host;
    private String queryParam;
    private String path;

    AppStore(final String name, final String scheme, final String host,
            final String queryParam, final String path) {
        this.name = name;
        this.scheme = scheme;
        this.host = host;
        this.queryParam = queryParam;
        this.path = path;
    }

    /**
     * Matches against each store's own name field, ignoring case, so "GOOGLE_PLAY" matches
     * "google_play"; an unknown or null name returns null.
     */
    public static AppStore fromName(final String name) {
        AppStore appStore = null;
        if (AMAZON.name.equalsIgnoreCase(name)) {
            appStore = AMAZON;
        } else if (GOOGLE_PLAY.name.equalsIgnoreCase(name)) {
            appStore = GOOGLE_PLAY;
        }
        return appStore;
    }

    String getQueryParam() {
        return queryParam;
    }

    /**
     * A URL counts as a store URL if it contains the store's web host or starts with its scheme; a
     * null or empty URL never does.
     */
    public boolean isStoreUrl(final String url) {
        boolean isStoreUrl = false;
        if (!TextUtils.isEmpty(url)) {
            boolean isHost = url.contains(this.host);
            boolean isScheme = url.startsWith(this.scheme);
            if (isHost || isScheme) {
                isStoreUrl = true;
            }
        }
        return isStoreUrl;
    }

    public String buildUrl(final String packageName) {
        StringBuilder sb = new StringBuilder(this.scheme);
        sb.append(this.path);
        sb.append('?');
        sb.append(this.queryParam);
        sb.append('=');
        sb.append(packageName);
        return sb.toString();
    }
}
