/*
 * Declares the calls through which app code reports usage events. Each is a void method with no
 * checked exceptions, so a caller gets no result and cannot tell whether an event was sent. Events
 * without arguments are reported by the call alone; the others carry their details as parameters.
 */
package com.gardalio.mobile.android.tracking;

/**
 * Usage tracking events and the heartbeat. Guice binds it to {@link Tracker}; callers get it
 * through Tracker.getInstance().
 */
public interface TrackingService {

	void sendHeartbeat();

	void verifyToken();

	void setEnabled(boolean enabled);

	void stopTracking();

	void trackPinCreate(boolean firstTime);

	void trackMessageCategory11(String message);

	void trackMessageCategory101(String message);

	void trackMessageCategory209(String message);

	void trackCreditCardDemo();

	void trackCreditCardBrowserButton();

	void trackBarcode(String barcodedText);

	/**
	 * The boolean reports the registration's result for the given user name.
	 */
	void trackRegistration(String userName, boolean result);

	void trackFieldSearch();

	void trackSearchTabSwitch();

	void trackServicesTabSwitch();

	void trackCreditCardTabSwitch();

	void trackFinancialAccountClick();

	void trackOtherAccountClick();

	void trackAppOpened();

	void trackAccountCounts();

	void trackAccountName(String accountName);

	void trackCardAdded(String cardType);

	void trackCardViewed(String cardType);

	void trackCardDeleted(String cardType);

	void logFastpayOpened();

	void logConfirmWindowShown();

	void trackConfirmTimedOut();

	void trackSave();

	void trackCancel();

	/**
	 * The only event with a numeric detail: an int of milliseconds beside three strings, passed in
	 * the declared order.
	 */
	void trackLoginAttempt(String loginAttempt, int connectMillisecondds, String subscriber, String response);

	void trackConnectResult(boolean connectSucceed);

	void trackEvent112();

	void trackEvent113();

	void trackEvent114();

	void trackEvent121();

	void trackEvent122();

	void trackEvent123();

	void trackEvent139();

	void trackSyncClicked();

	void trackSyncStarted();

	void trackSyncCancelled();

	void trackSyncFailed();

	void trackSyncSucceeded();
}
