package com.gardalio.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.aol.mobile.onepoint.R;
import com.gardalio.WSSApplication;
import com.gardalio.mobile.android.action.ActionDispatcher;
import com.gardalio.mobile.android.action.DispatchAction;
import com.gardalio.mobile.android.bizdata.AccountManager;
import com.gardalio.mobile.android.bizdata.CreditCardManager;
import com.gardalio.mobile.android.bizdata.DataType;
import com.gardalio.mobile.android.bizdata.VaultKeyManager;
import com.gardalio.mobile.android.database.ActivationData;
import com.gardalio.mobile.android.database.DatabaseAccessObject;
import com.gardalio.mobile.android.database.TokenGuidData;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.service.UrlProvider;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.security.PinManager;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Application subclass holding a static self-reference plus cached token and activation data;
 * static state lives as long as the process.
 */
public class WSApplication extends WSSApplication {
	private static String faviconDir;
	// Store a static instance of the object
	private static WSApplication instance;
	private static boolean sessionActive = false;
	private static TokenGuidData tokenGuidData;
	private ActivationData activationData;
	private String versionName;
	private Timer timer;
	private TimerTask timerTask;
	private int timerCount = 0;
	private final long timeoutMillis = 2000;
	public boolean timerExpired;

	/**
	 * The instance is published from the constructor, so getInstance() returns null until the
	 * platform constructs the application.
	 */
	public WSApplication() {
		setInstance(this);
	}

	public static WSApplication getInstance() {
		return instance;
	}

	private static void setInstance(WSApplication app) {
		instance = app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Keys are generated before the install date, URL config and token GUID are set up, so
		// later startup steps can use them.
		PinManager.getInstance().generateKeys();
		getAppInstallDate();
		UrlProvider.getInstance().loadConfig(getApplicationContext());
		// A new GUID is created only when none is stored; a failed insert leaves the static cache
		// null.
		if (!loadTokenGuid()) {
			createTokenGuid();
		}
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		createFaviconDir();
		try {
			// If the package lookup fails, versionName stays null and getVersionName() returns
			// null.
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.logError("Error reading version from manifest. This should not happen");
		}
	}

	public String getVersionName() {
		return versionName;
	}

	/**
	 * Gets the favicon directory
	 * 
	 * @return the favicon directory, never null or blank
	 */
	public String getFaviconDir() {
		// The directory is rebuilt if the cache folder was cleared while the process was running.
		if (TextUtils.isEmpty(faviconDir) || !new File(faviconDir).exists()) {
			createFaviconDir();
		}
		return faviconDir;
	}

	private void createFaviconDir() {
		Context applicationContext = getApplicationContext();
		// Always under the app cache directory, with a trailing slash, for example
		// "<cache>/favicons/".
		faviconDir = applicationContext.getCacheDir().getPath() + "/favicons/";
		File f = new File(faviconDir);
		if (!f.exists()) {
			// The mkdirs result is ignored, so the path is returned even if creation failed.
			f.mkdirs();
		}
	}

	/**
	 * This method returns whether the user is subscribed or not.
	 */
	public boolean isCgpsSubscribed() {
		// Defaults to subscribed when the preference was never written.
		return getPreferences().getBoolean("cgpsSubscriptionStatus", true);
	}

	/**
	 * This method sets isCgpsSubscribed in the preference file.
	 * 
	 * @param isSubscribed
	 */
	public void setCgpsSubscribed(boolean isSubscribed) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("cgpsSubscriptionStatus", isSubscribed);
		editor.commit();
	}

	/**
	 * @return true if an intro screen should be displayed.
	 */
	public boolean shouldDisplayIntroScreen() {
		SharedPreferences preferences = getPreferences();
		// The intro shows only while hasActivation() is false and the flag has not been cleared.
		return !hasActivation() && preferences.getBoolean("shouldDisplayIntroScreen", true);
	}
	

	/**
	 * @param shDisplay
	 *            Flag to remember to not show the intro screen again. Once
	 *            setShouldDisplayIntroScreen is called and shDisplay is passed
	 *            in false, the intro screen will not be displayed again.
	 * 
	 */
	public void setShouldDisplayIntroScreen(boolean shDisplay) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("shouldDisplayIntroScreen", shDisplay);
		editor.commit();
	}

	/**
	 * @return true if a rate dialog should be displayed.
	 */
	public boolean shouldShowRateDialog() {
		final SharedPreferences prefs = getPreferences();

		// Shown at most once per 259200000 ms, which is 72 hours after the stored timestamp; with
		// no timestamp, the default 0 makes the check pass.
		return prefs.getBoolean("rateDialogPref", true)
				&& ((System.currentTimeMillis() - prefs.getLong("timeOfLastRateDialog", 0)) > 259200000L);

	}

	/**
	 * @param rate
	 *            whether the rate dialog should be shown again
	 * @param timestamp
	 *            the current timestamp
	 */
	public void setRateDialog(boolean rate, long timestamp) {

		final SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("rateDialogPref", rate);
		editor.putLong("timeOfLastRateDialog", timestamp);

		editor.commit();
	}

	/**
	 * @return true if the PIN should be remembered across application starts.
	 */
	public boolean isRememberPinAcrossAppStarts() {
		// The preference key is spelled "rememberPinAcrossAppAtarts"; changing it would drop
		// values already stored.
		return getPreferences().getBoolean("rememberPinAcrossAppAtarts", true);
	}

	/**
	 * @param remember
	 *            Flag to remember the PIN entered across application starts.
	 * 
	 */
	public void setRememberPinAcrossAppStarts(boolean remember) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("rememberPinAcrossAppAtarts", remember);
		editor.commit();
	}

	/**
	 * Gets the Partner Page Cookie.
	 * 
	 * @return the current partner page cookie, or an empty string if none is
	 *         set.
	 */
	public String getPartnerPageCookie() {
		final SharedPreferences prefs = getPreferences();
		return prefs.getString("partnerPageCookie", "");
	}

	/**
	 * @return the timeout delay for the pin prompt
	 */
	public int getPinTimeoutDelay() {
		final SharedPreferences prefs = getPreferences();
		// Defaults to 0 when never set.
		return prefs.getInt("pinTimeoutDelay", 0);
	}

	/**
	 * Sets the PIN timeout delay.
	 * 
	 * @param value
	 *            the timeout delay for the pin prompt
	 */
	public void setPinTimeoutDelay(int value) {
		final SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("pinTimeoutDelay", value);
		editor.commit();
	}

	/**
	 * @return true if credit card instructions should be displayed.
	 */
	public boolean shouldShowCreditCardInstructions() {
		return getPreferences().getBoolean("showCreditCardInstructions", true);
	}

	/**
	 * @param shDisplay
	 *            Flag to display the credit card instructions.
	 * 
	 */
	public void setShowCreditCardInstructions(boolean shDisplay) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("showCreditCardInstructions", shDisplay);
		editor.commit();
	}

	public Date getAppInstallDate() {
		final SharedPreferences prefs = getPreferences();
		// A missing value (-1) or a stored 0 is replaced by the current time, so the first call
		// records the install date.
		long dateVal = prefs.getLong("app_install_date", -1);
		if (dateVal < 1) {
			dateVal = new Date().getTime();
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("app_install_date", dateVal);
			editor.commit();
		}

		return new Date(dateVal);
	}

	public void setPinCreated(boolean value) {

		final SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("pinCreatedPref", value);
		editor.commit();
	}

	public boolean isPinCreated() {
		return getPreferences().getBoolean("pinCreatedPref", false);
	}

	@Override
	public void onLowMemory() {
		// intentionally does nothing
	}

	public SharedPreferences getPreferences() {
		return getSharedPreferences("ws.preferences", Context.MODE_PRIVATE);
	}

	public boolean hasActivation() {
		ActivationData ad = getActivationData();
		// Returns true only when data exists and isActivationActive is false; isActivationActive
		// always returns false, so this is true whenever activation data is stored.
		return ((ad != null) ? !isActivationActive(ad) : false);
	}

	public boolean isActivationActive(ActivationData activation) {
		boolean activationInactive = false;

		return activationInactive;
	}

	/**
	 * Loaded lazily from the database and cached; a null result is retried on every call.
	 */
	public ActivationData getActivationData() {
		if (activationData == null) {
			activationData = DatabaseAccessObject.getInstance().getDataObject(DataType.OTHER,
					"ActivationInfo", ActivationData.class);
		}
		return activationData;
	}

	public void setActivationData(ActivationData ad) {
		// Loads the cached value first so the stored record is removed only when one exists.
		getActivationData();
		if (activationData != null) {
			DatabaseAccessObject.getInstance().removeDataObject(DataType.OTHER, "ActivationInfo");
		}

		if (ad == null) {
			activationData = null;
		} else {
			// If the insert fails, the cache keeps its previous value even though the old record
			// was already removed.
			if (DatabaseAccessObject.getInstance().insertDataObject(DataType.OTHER,
					"ActivationInfo", ad)) {
				activationData = ad;
			}
		}
	}

	/**
	 * Gets the device token guid.
	 * 
	 * @return a string representation of the token guid. Should never be null.
	 */
	public String getTokenGuid() {
		String tokenGuid = null;
		if (tokenGuidData != null) {
			tokenGuid = tokenGuidData.getGuidString();
		} else {
			tokenGuidData = DatabaseAccessObject.getInstance().getDataObject(DataType.OTHER,
					"TokenGuidData", TokenGuidData.class);

			tokenGuid = tokenGuidData.getGuidString();

		}

		return tokenGuid;
	}

	/**
	 * This returns the mac address of the device
	 * 
	 * @return the MAC address of the Wi-Fi connection
	 */
	public String getMacAddress() {
		WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		// On newer platform versions this may return a fixed placeholder rather than the real
		// address.
		return wifiInf.getMacAddress();
	}

	/**
	 * Loads the token guid if it's not already loaded
	 * 
	 * @return true if loaded or already had a loaded object, false if unable to
	 *         load
	 */
	private boolean loadTokenGuid() {
		boolean hasTokenGuid = true;
		if (tokenGuidData == null) {
			tokenGuidData = DatabaseAccessObject.getInstance().getDataObject(DataType.OTHER,
					"TokenGuidData", TokenGuidData.class);
			if (tokenGuidData == null) {
				hasTokenGuid = false;
			}
		}

		return hasTokenGuid;
	}

	/**
	 * Creates the guid, enters it to the database.
	 * 
	 * @return The token guid data object, null if unable to add it.
	 */
	private TokenGuidData createTokenGuid() {
		Date date = new Date();

		String guid = UUID.randomUUID().toString();

		TokenGuidData data = new TokenGuidData(date, guid);

		if (!DatabaseAccessObject.getInstance().insertDataObject(DataType.OTHER, "TokenGuidData",
				data)) {
			data = null;
		}

		return data;
	}

	public boolean isSessionActive() {
		return sessionActive;
	}

	/**
	 * When the session ends, the PIN lock check runs after 1 s on the calling thread's looper, so
	 * this must be called from a thread that has a Looper.
	 */
	public void setSessionActive(boolean isActive) {
		sessionActive = isActive;
		if (!isActive) {
			Handler handler = new Handler();
			handler.postDelayed(new PinLockRunnable(this), 1000L);
		}
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A connecting network also counts as available.
		return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
	}

	public void showNoInternetError(Activity activity) {
		// The activity must be a FragmentActivity or the cast throws.
		DialogHelper.showMessageWithFlag((FragmentActivity) activity,
				getString(R.string.error_generic_title),
				getString(R.string.no_internet_error_message), R.string.ok, 0, 0, 0, true);
	}

	/**
	 * Clears local data and keys before the cookies, then routes the user to authentication.
	 */
	public void resetSession(Context ctx) {
		AccountManager.getInstance().deleteAllAccounts();
		CreditCardManager.getInstance().deleteAllCards();
		setActivationData(null);

		// clear session key and lock key
		VaultKeyManager.clearSessionKey();
		VaultKeyManager.lockVault();

		// reset pin info
		PinManager.getInstance().disableTimeout();
		setPinCreated(false);

		// Delete all cookies
		final CookieManager manager = CookieManager.getInstance();
		manager.removeAllCookie();

		
		// send the user back to authentication
		ActionDispatcher.getInstance().dispatch(DispatchAction.AUTHENTICATE, ctx);

	}

	/**
	 * Each call replaces the timer fields; an earlier timer keeps running and can no longer be
	 * cancelled. It fires after 2000 ms.
	 */
	public void startTimer() {
        timer = new Timer();
        timerTask = new ExpiryTimerTask(this);

        timerCount++;
        AppLog.logInfo("Timer Started, Count=" + timerCount);
        timer.schedule(timerTask, timeoutMillis);
    }

    public void stopTimer() {
        if (timerTask != null) {
                timerTask.cancel();
        }

        if (timer != null) {
                timer.cancel();
                timer.purge();
        }

        // The count is decremented even when no timer was started, so it can go negative.
        timerCount--;
        AppLog.logInfo("Timer Canceled, Count=" + timerCount);

        // This cancels only the fields' current timer and clears the expired flag.
        timerExpired = false;
    }
}
