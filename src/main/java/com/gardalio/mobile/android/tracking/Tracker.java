/*
 * Builds usage logs as nested maps, serialises them with Gson and posts them with
 * ServiceRequestTask on the shared background executor. Each track method turns an event into {id,
 * logvalue} nodes. sendTrackingData wraps those nodes in a category column and adds a catid 100
 * device-info column and partner/key fields. It then wraps that JSON string in an outer entry with
 * a generated LogId, which postLogData sends. sendHeartbeat builds a similar body keyed by the
 * token GUID and posts it to the heartbeat URL. The volatile enabled flag gates both posting
 * paths: stopTracking clears it and the sync outcome methods set it again.
 */
package com.gardalio.mobile.android.tracking;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.aol.mobile.onepoint.R;
import com.google.gson.Gson;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.bizdata.AccountManager;
import com.gardalio.mobile.android.bizdata.CreditCardManager;
import com.gardalio.mobile.android.dependencyinjection.InjectorHolder;
import com.gardalio.mobile.android.service.ServiceRequestTask;
import com.gardalio.mobile.android.service.ServiceResponse;
import com.gardalio.mobile.android.service.UrlProvider;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.BackgroundTask;
import com.gardalio.mobile.android.util.DeviceUtils;
import com.gardalio.mobile.android.util.GsonProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Tracker implements TrackingService {

	/**
	 * Activity handed to every ServiceRequestTask this class creates.
	 */
	static Activity currentActivity;
	public static TrackingService _trackingInstance;
	/** Off after setEnabled(false), and from stopTracking() until the sync's outcome is tracked. */
	private volatile boolean enabled = true;

	/**
	 * Resolves the TrackingService binding from the injector on the first call and returns the
	 * cached instance afterwards; assigning the public field directly changes what later calls
	 * return.
	 */
	public static TrackingService getInstance() {
		if (_trackingInstance != null) {
			return _trackingInstance;
		}
		_trackingInstance = InjectorHolder.getInjector().getInstance(TrackingService.class);
		return _trackingInstance;
	}

	/**
	 * Device-keyed logs (key type "3") use the stored MAC address string as their key.
	 */
	private String getToken() {
		return WSApplication.getInstance().getMacAddress();
	}
	
	/**
	 * LogId is the MAC address plus a random suffix: r.nextInt() % 1000000 formatted with %03d, so
	 * 7 becomes "007" and 123456 stays "123456".
	 */
	private String generateLogId(){
		String macAddress= WSApplication.getInstance().getMacAddress();
		Random r = new Random();
		int randomNumber = r.nextInt()%1000000;
		String tails=String.format("%03d", randomNumber);
		macAddress +=tails;
		return macAddress;
	}
	
	/**
	 * Null data posts nothing. The body {partner fields, tracking: [event column, device column]}
	 * is serialised to a string that becomes LogData of the outer entry, so the request carries
	 * JSON nested inside a JSON string.
	 */
	private void sendTrackingData(Object logData, int category, boolean includeDeviceInfo){
		if(logData == null) return;

		Map<String, Object> column = buildColumn(logData, category);
		Map<String, Object> deviceInfoMap = buildTrackingColumns();
		List<Object> nodes = new ArrayList<Object>();
		if(column != null) nodes.add(column);
		if(deviceInfoMap != null) nodes.add(deviceInfoMap);
		// The flag arrives as isLogin: true always keys the log by the MAC-based token, false
		// prefers the token GUID.
		Map<String, Object> body = buildPartnerParams(includeDeviceInfo);
		body.put("tracking", nodes);
		
		Gson json = GsonProvider.getGson();
		String logDataString = json.toJson(body);
		postLogData(json.toJson(buildLogEntry(logDataString)));
	}
	
	public Map<String, Object> buildLogEntry(String logData) {
		Map<String, Object> nvps = new HashMap<String, Object>();
		nvps.put("LogId", generateLogId());
		nvps.put("LogData", logData);
		nvps.put("LogType", 1);
		return nvps;
	}
	
	/**
	 * Every event post and every heartbeat attaches this column, so device info travels with each
	 * request.
	 */
	public Map<String, Object> buildTrackingColumns() {
		ArrayList<Object> infoNode = collectDeviceInfo();
		
		Map<String, Object> nvps = new HashMap<String, Object>();
		nvps.put("column", infoNode);
		nvps.put("catid", 100);
		
		return nvps;
	}
	
	public Map<String, Object> buildColumn(Object columnData, int catid) {
		Map<String, Object> nvps = new HashMap<String, Object>();
		nvps.put("column", columnData);
		nvps.put("catid", catid);
		return nvps;
	}
	
	/**
	 * Key type "3" is the MAC-based token from getToken and type "1" the token GUID; isLogin
	 * forces type "3", otherwise the GUID wins when one is stored.
	 */
	private Map<String, Object> buildPartnerParams(boolean isLogin) {
		Map<String, Object> partnerParams = new HashMap<String, Object>();
		
		partnerParams.put("partnerid", WSApplication.getInstance().getString(R.string.partner_id));
		boolean tablet = DeviceUtils.isTablet(WSApplication.getInstance().getApplicationContext());
		partnerParams.put("devicetypeid", tablet ? "13" : "14");
		String adid = getToken();
		if (isLogin) {
			partnerParams.put("key", adid);
			partnerParams.put("keytypeid", "3");
		} else {
			String tokenid = WSApplication.getInstance().getTokenGuid();
			if (tokenid != null) {
				partnerParams.put("key", tokenid);
				partnerParams.put("keytypeid", "1");
			} else {
				partnerParams.put("key", adid);
				partnerParams.put("keytypeid", "3");
			}
		}
				
		return partnerParams;
	}
	

    /**
     * Gathers up to three nodes: id 27 version name, id 90 Wi-Fi MAC address, id 91
     * "model;sdk;manufacturer". For example, model "X1", SDK 30 and maker "Maker" give
     * "X1;30;Maker". A null version name or MAC just drops its node.
     */
    private ArrayList<Object> collectDeviceInfo(){
    	ArrayList<Object> infoNode = new ArrayList<Object>();

    	WSApplication appContext = WSApplication.getInstance();
    	String versionName = WSApplication.getInstance().getVersionName();

    	// retrieve phone mac address
        WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfor = wifiManager.getConnectionInfo();
        String macAddr = wifiInfor.getMacAddress();

		String DeviceBrand = android.os.Build.MANUFACTURER;
		String DeviceName = android.os.Build.DEVICE;
		String Hardware = android.os.Build.HARDWARE;
		String Id = android.os.Build.USER;
		String Model = android.os.Build.MODEL;
		int SdkVersion = android.os.Build.VERSION.SDK_INT;
		
		// Uses Locale.US, so the SDK number keeps ASCII digits whatever the device locale.
		String versionLog = String.format(Locale.US,
				"%s;%d;%s", Model, SdkVersion, DeviceBrand);

		AppLog.logInfo("TRACKING", "-------Device Manufacturer:"+DeviceBrand +
				"\ndevice :" + DeviceName + "\nhardware:" + Hardware 
				+"\nuser:" + Id + "\nmodel:" + Model);
		Map<String, Object> m1 = buildLogValue(27, versionName);
		Map<String, Object> m2 = buildLogValue(90, macAddr);
		Map<String, Object> m3 = buildLogValue(91, versionLog);
		if(m1 != null) infoNode.add(m1);
		if(m2 != null) infoNode.add(m2);
		if(m3 != null) infoNode.add(m3);
		return infoNode;
    }

	@SuppressLint("NewApi")
	public void postLogData(String jsonString) {
		// Every sendTrackingData path ends here, so all event logs are dropped while tracking is
		// disabled.
		if (!enabled) return;
		String baseURL = UrlProvider.getInstance().getConfigString(
				R.string.url_wservice_tracking_logdata, false);
		AppLog.logInfo("TRACKING", "------baseURL------"+baseURL);		
		// Each post gets its own task; the JSON string is the request body and the configured
		// tracking URL the sole parameter.
		ServiceRequestTask<ServiceResponse> task = new ServiceRequestTask<ServiceResponse>(
				currentActivity, ServiceResponse.class);
		task.setRequestBody(jsonString);
		task.executeOnExecutor(BackgroundTask.executor,
				new String[] { baseURL });
	}

	/**
	 * Sends a heartbeat with the device info when a token is present
	 */
	@SuppressLint("NewApi")
	@Override
	public void sendHeartbeat() {
		WSApplication app = WSApplication.getInstance();
		String tokenid = app.getTokenGuid();
		// Nothing is sent without a token GUID, since the outer map is keyed by it, or while
		// tracking is disabled.
		if (tokenid == null || !enabled) return;
		String baseURL = UrlProvider.getInstance().getConfigString(
				R.string.url_wservice_tracking_heartbeat, false);
		AppLog.logInfo("TRACKING", "------baseURL------"+baseURL);

		// The heartbeat body is keyed by the MAC-based token (isLogin true) and carries only the
		// device-info column, no event column.
		Map<String, Object> body = buildPartnerParams(true);
		Map<String, Object> deviceInfoMap = buildTrackingColumns();
		List<Object> nodes = new ArrayList<Object>();
		if(deviceInfoMap != null) nodes.add(deviceInfoMap);
		body.put("tracking", nodes);
		
		Gson json = GsonProvider.getGson();
		String logDataString = json.toJson(body);
        // Unlike buildLogEntry, the outer map identifies the entry by TokenId rather than a
        // generated LogId.
        Map<String, Object> parent = new HashMap<String, Object>();
        parent.put("TokenId", app.getTokenGuid());
        parent.put("LogData", logDataString);
        parent.put("LogType", 1);
		
		ServiceRequestTask<ServiceResponse> task = new ServiceRequestTask<ServiceResponse>(
				currentActivity, ServiceResponse.class);

		task.setRequestBody(json.toJson(parent));
		task.executeOnExecutor(BackgroundTask.executor, baseURL);
	}
	
	/**
	 * Returns null for a null value so callers can skip the node. Values pass through as given, so
	 * Gson writes numbers and booleans as JSON numbers and booleans.
	 */
	private Map<String, Object> buildLogValue(int id, Object value) {
		Map<String, Object> nvps = null;
		if(value != null) {
			nvps = new HashMap<String, Object>();
			nvps.put("id", id);
			nvps.put("logvalue", value);
		}
		return nvps;
	}

	/**
	 * A null value becomes an empty string, so each call sends exactly one node for the id under
	 * the given category.
	 */
	private void sendLogValue(int id, int category, Object value){
		Map<String, Object> node = null;
		if(value != null) {node = buildLogValue(id, value);}
		else {node = buildLogValue(id, "");}
		List<Object> nodes = new ArrayList<Object>();
		if(node != null) nodes.add(node);
		sendTrackingData(nodes, category, false);
	}

	@Override
	public void trackPinCreate(boolean firstTime) {
		String createCGPSAccount = "PINCreate";
		// The suffix follows two spaces, giving "PINCreate  FirstTime" on a first creation and
		// plain "PINCreate" otherwise.
		Map<String, Object> node = buildLogValue(4, firstTime? createCGPSAccount + "  FirstTime":createCGPSAccount);
		List<Object> nodes = new ArrayList<Object>();
		nodes.add(node);
		sendTrackingData(nodes, 1, false);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Called by the sync tasks once connected, so the saves of the imported entries post no
	 * counts; the sync's outcome (trackSyncSucceeded/Failed/Cancelled) turns posting back on.
	 */
	@Override
	public void stopTracking() {
		enabled = false;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void verifyToken() {
		// Not gated by enabled, so verification still runs while tracking is stopped; the task
		// writes the result into the subscribed state.
		new TokenVerifyTask(this).executeOnExecutor(BackgroundTask.executor, buildVerifyUrl());
	}
	
	private String buildVerifyUrl() {
		// Appends the token GUID to the configured base: base ".../status/" with GUID "abc" gives
		// ".../status/abc".
		return UrlProvider.getInstance().getConfigString(R.string.url_wservice_subscription_status, true).concat(WSApplication.getInstance().getTokenGuid());
	}

	@Override
	public void trackMessageCategory11(String message) {
		// Id 37 messages share one id and differ by category: 11, 101 and 209 here, 210 and 211
		// for the card and Fastpay events below.
		sendLogValue(37, 11, message);
	}

	@Override
	public void trackMessageCategory101(String message) {
		sendLogValue(37, 101, message);
	}

	@Override
	public void trackMessageCategory209(String message) {
		sendLogValue(37, 209, message);
	}

	@Override
	public void trackCreditCardDemo() {
		sendLogValue(37, 211, "Credit Card Demo triggered");
	}

	@Override
	public void trackCreditCardBrowserButton() {
		sendLogValue(37, 210, "Credit Card Button in browser pressed");
	}

	@Override
	public void trackBarcode(String barcodedText) {
		sendLogValue(48, 8, barcodedText);
	}

	@Override
	public void trackRegistration(String userName, boolean result) {
		// For example, userName "ann" with result true gives "UserId = ann CGPS Mobile App.
		// Registration Passed.!".
		String template1 = "UserId = %s %s!";
		String format1 = String.format(template1, userName, "CGPS Mobile App. Registration Passed.");
		String format2 = String.format(template1, userName, "CGPS Mobile App. Registration Failed.");
		String message = result ? format1 : format2;

		List<Object> nodes = new ArrayList<Object>();
		// An empty user name drops the message node, but the id 3 result node is still sent;
		// userName must not be null.
		if(userName.length() != 0 ) {
			Map<String, Object> node = buildLogValue(7, message);
			if(node != null) nodes.add(node);
		}
		
		Map<String, Object> node2 = null;
		if(result) {
			node2 = buildLogValue(3, "true");
		}else {
			node2 = buildLogValue(3, "false");
		}
		if(node2 != null) nodes.add(node2);
		
		sendTrackingData(nodes, 3, false);
	}

	@Override
	public void trackFieldSearch() {
		sendLogValue(102, 52, "Used Field Search");
	}

	@Override
	public void trackSearchTabSwitch() {
		sendLogValue(140, 204, "User Switched to Search Tab");
	}

	@Override
	public void trackServicesTabSwitch() {
		sendLogValue(141, 204, "User Switched to Services Tab");
	}

	@Override
	public void trackCreditCardTabSwitch() {
		sendLogValue(142, 204, "User Switched to Credit Card Tab");
	}

	@Override
	public void trackFinancialAccountClick() {
		sendLogValue(105, 54, "User Clicked on Financial Account");
	}

	@Override
	public void trackOtherAccountClick() {
		sendLogValue(106, 55, "User Clicked on Other Account");
	}

	@Override
	public void trackAppOpened() {
		WSApplication app = WSApplication.getInstance();
		String partnerCookie = app.getPartnerPageCookie();
		// Activation is judged only by whether a partner page cookie is stored.
		String message = (partnerCookie!=null)? "App Opened : Activated" : "App Opened : Not Activated";
		sendLogValue(107, 56, message);
	}
	
	@Override
	public void trackAccountCounts() {
		// Counts are read from the managers at call time and passed in other, financial, credit
		// order.
		int otherCnt = AccountManager.getInstance().getOtherAccounts().size();
		int financialCnt = AccountManager.getInstance().getFinancialAccounts().size();
		int creditCardCnt = CreditCardManager.getInstance().getAllCards().size();
		sendCountsLog(otherCnt, financialCnt, creditCardCnt);
	}

	public void sendCountsLog(int otherCount, int finaCount, int creditCount){
		
		// Ids go by meaning, not argument order: 13 financial, 14 other, 15 credit card. Boxed
		// ints are never null, so all three nodes are sent.
		Map<String, Object> n1 = buildLogValue(13, finaCount);
		Map<String, Object> n2 = buildLogValue(14, otherCount);
		Map<String, Object> n3 = buildLogValue(15, creditCount);
		List<Object> nodes = new ArrayList<Object>();
		if(n1 != null) nodes.add(n1);
		if(n2 != null) nodes.add(n2);
		if(n3 != null) nodes.add(n3);
		sendTrackingData(nodes, 7, false);
	}

	@Override
	public void trackAccountName(String accountName) {
		sendLogValue(103, 53, accountName);
	}

	@Override
	public void trackCardAdded(String cardType) {
		sendLogValue(37, 209, "Credit Card Added: " + cardType);
	}

	@Override
	public void trackCardViewed(String cardType) {
		sendLogValue(37, 209, "Credit Card Viewed: " + cardType);
	}

	@Override
	public void trackCardDeleted(String cardType) {
		sendLogValue(37, 209, "Credit Card Deleted: " + cardType);
	}

	@Override
	public void logFastpayOpened() {
		sendLogValue(37, 210, "Fastpay opened in browser");
	}

	@Override
	public void logConfirmWindowShown() {
		sendLogValue(108, 58, "Save Confirmation Shown");
	}

	/**
	 * The confirmation closed by itself, unanswered.
	 */
	@Override
	public void trackConfirmTimedOut() {
		sendLogValue(108, 58, "Save Confirmation Timed Out");
	}

	@Override
	public void trackSave() {
		sendLogValue(108, 58, "User Clicked Save");
	}

	@Override
	public void trackCancel() {
		sendLogValue(108, 58, "User Clicked Cancel");
	}

	@Override
	public void trackLoginAttempt(String loginAttempt, int connectMillisecondds,
			String subscriber, String response) {
		Map<String, Object> n1 = buildLogValue(28, loginAttempt);
		// The connect time goes in as a JSON number; any null string argument drops its node.
		Map<String, Object> n2 = buildLogValue(48, connectMillisecondds);
		Map<String, Object> n3 = buildLogValue(57, subscriber);
		Map<String, Object> n4 = buildLogValue(51, response);
		List<Object> nodes = new ArrayList<Object>();
		if(n1 != null) nodes.add(n1);
		if(n2 != null) nodes.add(n2);
		if(n3 != null) nodes.add(n3);
		if(n4 != null) nodes.add(n4);
		sendTrackingData(nodes, 18, false);
	}

	@Override
	public void trackConnectResult(boolean connectSucceed) {
		// The boolean itself is the log value, so Gson writes true or false.
		sendLogValue(111, 102, connectSucceed);
	}

	@Override
	public void trackEvent112() {
		// Each trackEvent method sends a fixed true under its own id: 112 to 114 in category 102,
		// and 121, 122, 123 and 139 in 103.
		sendLogValue(112, 102, true);
	}

	@Override
	public void trackEvent113() {
		sendLogValue(113, 102, true);
	}

	@Override
	public void trackEvent114() {
		sendLogValue(114, 102, true);
	}

	@Override
	public void trackEvent121() {
		sendLogValue(121, 103, true);
	}

	@Override
	public void trackEvent122() {
		sendLogValue(122, 103, true);
	}

	@Override
	public void trackEvent139() {
		sendLogValue(139, 103, true);
	}

	@Override
	public void trackEvent123() {
		sendLogValue(123, 103, true);
	}

	@Override
	public void trackSyncClicked() {
		// Sync steps share id 104. Clicked and succeeded have their own categories, while started,
		// cancelled and failed share 57.
		sendLogValue(104, 205, "SyncClicked");
	}

	@Override
	public void trackSyncStarted() {
		sendLogValue(104, 57, "SyncStarted");
	}

	@Override
	public void trackSyncCancelled() {
		// Re-enabling before sending lets this outcome itself be posted and ends the mute started
		// by stopTracking.
		enabled = true;
		sendLogValue(104, 57, "SyncCancelled");
	}

	@Override
	public void trackSyncFailed() {
		enabled = true;
		sendLogValue(104, 57, "SyncFailed");
	}

	@Override
	public void trackSyncSucceeded() {
		// Same as for cancel and failure: re-enabling first lets the success entry go out.
		enabled = true;
		sendLogValue(104, 206, "SyncSucceeded");
	}
}
