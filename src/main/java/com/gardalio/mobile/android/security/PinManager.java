package com.gardalio.mobile.android.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragment;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.activity.CreatePinActivity;
import com.gardalio.mobile.android.activity.EnterPinActivity;
import com.gardalio.mobile.android.activity.WSActivity;
import com.gardalio.mobile.android.bizdata.VaultKeyManager;
import com.gardalio.mobile.android.dependencyinjection.InjectorHolder;
import com.gardalio.mobile.android.fastpay.PinCreateFragment;
import com.gardalio.mobile.android.interfaces.Payload;
import com.gardalio.mobile.android.interfaces.ResponseListener;
import com.gardalio.mobile.android.service.ServiceRequestTask;
import com.gardalio.mobile.android.service.ServiceResponse;
import com.gardalio.mobile.android.service.UrlProvider;
import com.gardalio.mobile.android.util.BackgroundTask;
import com.gardalio.mobile.android.util.DeviceUtils;

import java.math.BigInteger;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * PinManager manages the flow of PIN fragements
 * 
 */
public class PinManager {

	// Single app instance
	private static PinManager INSTANCE = new PinManager();

	// Time of last unlock, used to timeout unlock events
	private long lastUnlockTime = Long.MAX_VALUE;
	
	private Payload keyProvider;

	/**
	 * INSTANCE is built when the class is first touched. This constructor asks the injector for
	 * the Payload, so the injector must be ready before that point.
	 */
	public PinManager() {
		super();
		keyProvider = InjectorHolder.getInjector().getInstance(Payload.class);
	}

	public static PinManager getInstance() {
		return INSTANCE;
	}
	/**
	 * @return true if the PIN entry is wholly enclosed by the requested timeout
	 *         interval, false otherwise
	 */
	public boolean isUnlocked() {
		boolean unlocked = false;

		// Is the time between when the PIN was entered and now less than the
		// requested timeout
		long timeSinceUnlock = SystemClock.elapsedRealtime() - lastUnlockTime;
		// lastUnlockTime starts at Long.MAX_VALUE and is reset to it. That makes the difference
		// negative, so the PIN reads as locked. Both bounds are strict: a gap of exactly the
		// timeout also counts as locked.
		if ((timeSinceUnlock > 0) && (timeSinceUnlock < getTimeoutMillis())) {
			unlocked = true;
		}
		
		// Any call that finds the PIN locked also wipes the session key, even when none was
		// stored.
		if (!unlocked) {
			//Unlock has expired with a stored session that needs to be cleared
			clearSession();
		}

		return unlocked;
	}

	/**
	 * Checks if unlocked. If not, prompts. Handle a result via
	 * Activity.onActivityResult. If user was properly authenticated, will
	 * return true
	 * 
	 * @param frag
	 * @return
	 */
	public boolean verifyForFragment(Fragment frag, int requestCode) {
		// Returns false both when offline and when the PIN screen was started. In the second case
		// the answer arrives later through onActivityResult with requestCode.
		boolean isUnlocked = false;
		if (!WSApplication.getInstance().isNetworkAvailable()) {
			WSApplication.getInstance().showNoInternetError(frag.getActivity());
		} else {
			if (!isUnlocked()) {
				promptPinForFragment(frag, requestCode);
			} else {
				isUnlocked = true;
			}
		}
		return isUnlocked;
	}

	/**
	 * Always prompt for entry, even if not expired.
	 * 
	 * @param frag
	 */

	public void promptPinForFragment(Fragment frag, int requestCode) {
		if (!WSApplication.getInstance().isNetworkAvailable()) {
			WSApplication.getInstance().showNoInternetError(frag.getActivity());
		} else {
			Intent enterPin = new Intent(frag.getActivity()
					.getApplicationContext(), EnterPinActivity.class);
			enterPin.putExtra("WantPin", true);
			frag.startActivityForResult(enterPin, requestCode);
		}
	}
	
	public void promptPinForActivity(Activity activity, int requestCode) {
		if (!WSApplication.getInstance().isNetworkAvailable()) {
			WSApplication.getInstance().showNoInternetError(activity);
		} else {
			Intent enterPin = new Intent(activity
					.getApplicationContext(), EnterPinActivity.class);
			enterPin.putExtra("WantPin", true);
			activity.startActivityForResult(enterPin, requestCode);
		}
	}
	
	public void promptPin(Fragment frag, int requestCode) {
		if (!WSApplication.getInstance().isNetworkAvailable()) {
			WSApplication.getInstance().showNoInternetError(frag.getActivity());
		} else {
			Intent enterPin = new Intent(frag.getActivity()
				.getApplicationContext(), EnterPinActivity.class);
			enterPin.putExtra("WantPin", true);
			frag.startActivityForResult(enterPin, requestCode);
		}
	}
	
	public void startPinCreation(Activity activity, int activityFlags) {
		Context context = WSApplication.getInstance().getApplicationContext();
		Intent intent = new Intent(context, CreatePinActivity.class);
		// -1 is the "no flags" marker used by startPinCreationDefault. Any other value is added to
		// the intent as is.
		if (activityFlags != -1) {
			intent.addFlags(activityFlags);
		}
		activity.startActivity(intent);
	}
	
	public void startPinCreationDefault(Activity activity) {
		startPinCreation(activity, -1);
	}
	
	public void createPin(SherlockFragment currFrag , char[] pin){
		if (!WSApplication.getInstance().isNetworkAvailable()) {
			WSApplication.getInstance().showNoInternetError(currFrag.getActivity());
		} else {
			PinCreateFragment pinCreateFrag = PinCreateFragment.newInstance(true , pin);
			// Phones replace the fragment with animation and tablets without. Both branches
			// require the host activity to be a WSActivity.
			if(!DeviceUtils.isTablet(currFrag.getActivity().getApplicationContext())){
				((WSActivity) currFrag.getSherlockActivity()).replaceFragmentAnimated(currFrag, pinCreateFrag, 
						"PinCreateFragmentTag");
			}else{
				((WSActivity) currFrag.getSherlockActivity()).replaceFragment(currFrag, pinCreateFrag, 
						"PinCreateFragmentTag");
			}
		}	
	}
	
	/*****************************************************
	 * Begin Service Route Support
	 ****************************************************/

	/**
	 * Generates the 2048-bit key pair used to sign requests, if none is
	 * stored yet.
	 */
	public void generateKeys(){
		keyProvider.generateKeys(2048);
	}

	/**
	 * Send request to create a new PIN
	 * 
	 * @param progress
	 *            - activity showing the progress dialog
	 * @param progressTxt
	 *            - message to show on progress dialog, may be null. POST
	 *            {("Guid": "GUID goes here") ("PIN": "MD5 hash of PIN here")
	 *            ("PublicKey": "public key goes here")}
	 *
     */
	public void sendCreatePin(Activity progress, String progressTxt, String internetGuid, char[] newPin,

	ResponseListener<ServiceResponse> cb) {
		String getPinUrl = UrlProvider.getInstance()
				.getConfigString(R.string.url_wservice_pin_createpin, true);
		// The PIN is sent only as its hash, and the public key goes as XML text.
		String request = String.format(
				"{\"Guid\":\"%s\",\"PIN\":\"%s\",\"PublicKey\":\"%s\"}",
				new Object[] { internetGuid, hashPin(newPin),
						keyProvider.getPublicKeyXml() });

		sendRequest(progress, progressTxt, request, getPinUrl, cb);
	}
	
	/**
	 * Send request to get the key from the server.
	 * 
	 * @param progress
	 *            - activity showing the progress dialog
	 * @param progressTxt
	 *            - message to show on progress dialog, may be null. POST
	 *            {("Guid": "GUID goes here") ("Sign": "RSA signature of guid
	 *            goes here"), ("pin": "MD5 hash value of pin goes here")
	 * @param cb
	 * 
	 */
	public void sendGetKey(Activity progress, String progressTxt,
			String internetGuid, char[] pin,

			ResponseListener<ServiceResponse> cb) {

		String getPinUrl = UrlProvider.getInstance()
				.getConfigString(R.string.url_wservice_pin_getkey, true);
		String hashdPin = hashPin(pin);
		// The signature covers the GUID bytes and is made with the key pair whose public half
		// sendCreatePin sent.
		String request = String.format(
				"{\"Guid\":\"%s\",\"Sign\":\"%s\",\"pin\":\"%s\"}",
				new Object[] { internetGuid,
						keyProvider.sign(internetGuid.getBytes()),
						hashdPin });
		sendRequest(progress, progressTxt, request, getPinUrl, cb);
	}

	/**
	 * Send the Change PIN request. POST
	 * {("Guid": "GUID String") ("Sign": "RSA signature of guid here")
	 * ("OldPIN": "Hash of Old PIN here") ("NewPIN": "Hash of new PIN here")}
	 * 
	 * @param progress
	 * @param internetGuid
	 * @param oldPin
	 * @param newPin
	 */
	public void sendChangePin(Activity progress, String progressTxt,
			String internetGuid, char[] oldPin, char[] newPin,
			ResponseListener<ServiceResponse> cb) {
		String getPinUrl = UrlProvider.getInstance()
				.getConfigString(R.string.url_wservice_pin_changepin, true);
		String oldPinHash = hashPin(oldPin);
		String newPinHash = hashPin(newPin);
		String request = String
				.format("{\"Guid\":\"%s\",\"Sign\":\"%s\",\"OldPIN\":\"%s\",\"NewPIN\":\"%s\"}",
						new Object[] {
								internetGuid,
								keyProvider.sign(internetGuid
										.getBytes()), oldPinHash, newPinHash });
		sendRequest(progress, progressTxt, request, getPinUrl, cb);
	}

	/*****************************************************
	 * End Service Route Support
	 ****************************************************/

	/**
	 * MD5 hash the input char array.
	 * 
	 * @param pin
	 * @return MD5 Hash value of input char array.
	 */
	private String hashPin(char[] pin) {
		// The result stays null if MD5 is not available.
		String pinHashStr = null;
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.reset();
			m.update(pinToBytes(pin));
			byte[] pinHash = m.digest();
			BigInteger bi = new BigInteger(1, pinHash);
			// The hex text has no leading zeros. A digest starting with byte 0x0a gives "a..." and
			// fewer than 32 characters.
			pinHashStr = bi.toString(16);
		} catch (NoSuchAlgorithmException e) {
		}
		return pinHashStr;
	}

	private static byte[] pinToBytes(char[] pin) {
		if (pin == null) {
			return null;
		}
		return Charset.forName("UTF-8").encode(CharBuffer.wrap(pin))
				.array();
	}

	/**
	 * Send the Request and receive the response Asynchronously.
	 * 
	 * @param progress
	 * @param progressTxt
	 * @param request
	 * @param url
	 * @param moduleCallback
	 */
	private void sendRequest(Activity progress, String progressTxt,
			String request, String url,
			ResponseListener<ServiceResponse> moduleCallback) {
		ServiceRequestTask<ServiceResponse> serviceRequestTask = new ServiceRequestTask<ServiceResponse>(
				progress, ServiceResponse.class);
		// A null progressTxt leaves the task's own progress message in place.
		if (progressTxt != null) {
			serviceRequestTask.setProgressMessage(progressTxt);
		}
		serviceRequestTask.setRequestBody(request);
		serviceRequestTask.setListener(moduleCallback);

		serviceRequestTask
				.executeOnExecutor(BackgroundTask.executor, new String[] { url });
	}

	/**
	 * PIN passed, set PIN and timeout
	 * 
	 * @param isUnlocked
	 *            whether the PIN has been authenticated
	 * 
	 */
	public void setSession(boolean isUnlocked, String pin) {
		// The unlock time is recorded before the vault is opened. Passing false resets the time,
		// so isUnlocked reports locked, and drops the session key.
		if (isUnlocked) {
			lastUnlockTime = SystemClock.elapsedRealtime();
			storeSession(pin);
		} else {
			lastUnlockTime = Long.MAX_VALUE;
			clearSession();
		}
	}

	/**
	 * Returns the PIN timeout in milliseconds
	 */
	private long getTimeoutMillis() {
		// lastPosition indexes pin_timeout_values and must lie within the array. Entries count
		// minutes: an entry of 5 gives 60 * 1000 * 5 = 300000 ms.
		int lastPosition = WSApplication.getInstance().getPinTimeoutDelay();

		int[] delays = WSApplication.getInstance()
				.getApplicationContext()
				.getResources().getIntArray(R.array.pin_timeout_values);
		return 60 * 1000 * delays[lastPosition];
	}

	/**
	 * Create the vault key if none exists, then unlock the vault with the PIN
	 */
	private void storeSession(String pin) {
		// Creation comes before unlock, so on the very first PIN both happen in this one call.
		// Later calls only unlock.
		if (!VaultKeyManager.hasTestKey()) {
			//PIN was not previously set, generate the new vault key
			VaultKeyManager.createVaultKey(pin);
		}

		//Unlock the current session
		VaultKeyManager.unlockVault(pin);
	}
	
	/**
	 * @return generated session key
	 */
	public byte[] getSessionKey(){
		return VaultKeyManager.getSessionKey();
	}

	public void disableTimeout() {
		lastUnlockTime = Integer.MAX_VALUE;
	}

	private void clearSession() {
		VaultKeyManager.clearSessionKey();
	}
}
