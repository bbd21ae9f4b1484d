package com.gardalio.mobile.android.market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gardalio.mobile.android.WSApplication;

/**
 * Opens app pages in the store the app was installed from ({@link AppStore}), and turns store
 * links met in the web views into store app launches.
 */
public final class StoreLauncher {

	/**
	 * Installer package name of the Amazon Appstore.
	 */
	private static final String AMAZON_INSTALLER = "com.amazon.venezia";

	private StoreLauncher() {
	}

	/**
	 * The store that installed the app: Amazon when the Amazon Appstore did, Google Play otherwise.
	 */
	@SuppressWarnings("deprecation")
	public static AppStore getStore() {
		Context context = WSApplication.getInstance();
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		return AMAZON_INSTALLER.equals(installer) ? AppStore.AMAZON : AppStore.GOOGLE_PLAY;
	}

	/**
	 * Opens the page of the given package in the current store.
	 *
	 * @return false if no app could open the store link
	 */
	public static boolean openStore(Activity activity, String packageName) {
		return startStore(activity, getStore().buildUrl(packageName));
	}

	/**
	 * Opens a link of any known store, web or store-app form, in that store's app, e.g.
	 * "https://play.google.com/store/apps/details?id=x" as "market://details?id=x".
	 *
	 * @return true if the url was a store link with a package and the store was opened; false to
	 *         let the caller load it
	 */
	public static boolean launchIfStoreUrl(Context context, String url) {
		for (AppStore store : AppStore.values()) {
			if (store.isStoreUrl(url)) {
				String packageName = Uri.parse(url).getQueryParameter(store.getQueryParam());
				return packageName != null && startStore(context, store.buildUrl(packageName));
			}
		}
		return false;
	}

	private static boolean startStore(Context context, String storeUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
