/*
 * Links the injected page JavaScript and the app while login forms are recorded and played back.
 * Most state is static and shared by all instances: the secure account data, the record/playback
 * status, the current login page index, a retry countdown and the last finished page. Pages report
 * back through the @JavascriptInterface methods. setLoginElements and setLoginElementsJSON capture
 * recorded fields and, after the last page, post a confirm window and block further captures for
 * 30 seconds. notifyPageStatus and playbackCompleted advance the page index, and
 * recordLoginElements or playBackLoginElements post the next Android_* script call to the page.
 */
package com.gardalio.mobile.android.browser;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.gardalio.mobile.android.bizdata.AccountManager;
import com.gardalio.mobile.android.bizdata.AccountSecureData;
import com.gardalio.mobile.android.bizdata.CategoryType;
import com.gardalio.mobile.android.bizdata.LoginElementData;
import com.gardalio.mobile.android.bizdata.LoginPageData;
import com.gardalio.mobile.android.models.AccountsAddPlayStatus;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.service.SignOnSite;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.ui.view.WSSWebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordingSession {

	/**
	 * Read by InjectableWebViewClient to decide on multi-page injection; replaced by
	 * playBackLoginElements.
	 */
	static AccountSecureData secureData;
	private static AccountsAddPlayStatus accountsAddPlayStatus;
	/**
	 * Must be set before emulateSubmitEnterKey or the first-page verify path runs, since both
	 * dereference it.
	 */
	public static PageLoadEvent finishedPageEvent;
	public static CategoryType mAccType; 
	

	public AccountSecureData getAccountSecureData() {
		return secureData;
	}

	public static void setAccountsAddPlayStatus(
			AccountsAddPlayStatus accountsAddPlayStatus) {
		RecordingSession.accountsAddPlayStatus = accountsAddPlayStatus;
	}

	public static void setAccountSecureData(
			AccountSecureData secureData) {
		RecordingSession.secureData = secureData;
	}

	Fragment fragment;

	public RecordingSession(Fragment fragment,
			AccountsAddPlayStatus addPlayStatus) {
		this.fragment = fragment;
		accountsAddPlayStatus = addPlayStatus;
	}

	public static AccountsAddPlayStatus getAccountsAddPlayStatus() {
		return accountsAddPlayStatus;
	}

	private static String loginElements = null;

	public static void cleanLoginElements() {
		loginElements = null;
	}

	@JavascriptInterface
	public void showToast(String toast) {
	}

	@JavascriptInterface
	public synchronized static String getLoginElements() {
		return loginElements;
	}

	static String accKey = null;
	public static int mCurrentPage = 0;
	/**
	 * Created at class initialisation, so it posts to the looper of the thread that first uses the
	 * class.
	 */
	public static Handler handler = new Handler();

	public static int getCurrentPage() {
		return mCurrentPage;
	}

	public static SignOnSite mSiteInfoResponseObject = null;

	/**
	 * Per-instance gate: cleared after a capture and set again by SignOnReenableTask after
	 * signOnTimeout, so further reports within 30 s are dropped.
	 */
	boolean acceptingLogin = true;

	/**
	 * Values in milliseconds. retryCountdown drops by 500 on each unverified page status; starting
	 * from 2000, the fourth failure reaches 0, and notifyPageStatus then resets it and moves to
	 * the next page.
	 */
	private static int defaultRetryDelay = 2000;
	private static int signOnTimeout = 30000;
	private static int retryCountdown = defaultRetryDelay;

	/**
	 * Ignored while not accepting, with empty details, or when the status is not RECORDING; also
	 * skipped when any password or text-like field has an empty xPathValue.
	 */
	@JavascriptInterface
	public void setLoginElements(final String url, final String details) {
		if (!acceptingLogin || details == null  || details.length()==0 || accountsAddPlayStatus != AccountsAddPlayStatus.RECORDING)
			return;
		AppLog.logInfo("setLoginElements SignOn");
		
		if(hasMissingXPath(details)){
			return;
		}
		
		fragment.getActivity().runOnUiThread(new LoginCredentialsTask(this, url, details));
		acceptingLogin = false;
		scheduleReset(signOnTimeout);
	}

	/**
	 * Turns capture back on for this instance after millis.
	 */
	private void scheduleReset(long millis) {
		new Handler().postDelayed(new SignOnReenableTask(this), millis);
	}

	
	/**
	 * details is a comma-separated list of elements whose fields are key:value pairs joined by
	 * '::'. An element counts as a password if it contains 'password', and as text if it contains
	 * 'text', 'email' or 'tel'. The result is true if any such element has an empty xPathValue.
	 * For example, 'type:password::xPathValue:' gives true, while
	 * 'type:password::xPathValue:/form/input' gives false.
	 */
	private boolean hasMissingXPath(String details){
		boolean isEditedTxt = false;
		boolean isEditedPw = false;
		String[] elements = details.split(",");
		for(int i=0; i<elements.length; i++){
			boolean isPw = false;
			boolean isTxt = false;
			if(elements[i].contains("password")){
				isPw = true;
			}
			if((elements[i].contains("text")) || (elements[i].contains("email")) || (elements[i].contains("tel"))){
				isTxt = true;
			}
			
			String[] subEl = elements[i].split("::");
			for(int j=0; j<subEl.length; j++){
				String[] kvp = subEl[j].split(":");
				String key = kvp[0];
				String value = "";
				if(kvp.length>1){
					value = kvp[1];
				}
				if(key.equalsIgnoreCase("xPathValue")){
					if((isPw) && (value.length()<=0)){
						isEditedPw = true;
					}
					else if((isTxt) && (value.length()<=0)){
						isEditedTxt = true;
					}
				}
			}
			
		}
		return isEditedPw || isEditedTxt;
	}
	
	/**
	 * Same gate as setLoginElements. details must be a JSON object with status, pageNumber and
	 * loginElements. Status 0 or a parse failure drops the call, and data is stored only when a
	 * text, email or password input has a non-empty xPathValue. The page index becomes pageNumber
	 * + 1; when that equals the login page count, the index resets and the confirm window is
	 * posted. For example, pageNumber 1 with two login pages gives 2 == 2.
	 */
	@JavascriptInterface
	public void setLoginElementsJSON(final String url, final String details) {
		if (!acceptingLogin || details == null  || details.length()==0 || accountsAddPlayStatus != AccountsAddPlayStatus.RECORDING)
			return;
		AppLog.logInfo("setLoginElementsJSON - SignOn");

		boolean validRecordedData = false;
		int pageNumber = 0;

		try {
			JSONObject jObj = new JSONObject(details);
			if (jObj == null) {
				validRecordedData = false;
			} else {
				int status = jObj.getInt("status");
				if (status == 0) { // failed
					return;
				}
				
				pageNumber = jObj.getInt("pageNumber");
				
				JSONArray jArr = (JSONArray) jObj.get("loginElements");
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject inputElement = jArr.getJSONObject(i);
					String inputType = inputElement.getString("inpType");
					if (inputType.contains("text")
							|| inputType.contains("email")
							|| inputType.contains("password")) {
						String xPathValue = inputElement.getString("xPathValue");
						if (xPathValue != null && xPathValue.length() > 0) {
							validRecordedData = true;
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (validRecordedData == false) {
			AppLog.logInfo("SignOn", "Recorded data returned did not validate. Skipping...");
			return;			
		}
			

		// secureData must already be set; credentials are saved for each validated page, not just
		// the last one.
		secureData.setCredentialsEx(details);
		
		mCurrentPage = pageNumber + 1;
		
		AppLog.logInfo("Data pageNumer = ", mCurrentPage, "total Pages = ",
				secureData.getLoginPagesCount(), "Credntials =", validRecordedData);

		if (secureData.getLoginPagesCount() == mCurrentPage
				&& validRecordedData) {
			mCurrentPage =0;
			fragment.getActivity().runOnUiThread(
					new ConfirmWindowRunnable(this, url, details));
			acceptingLogin = false;
			scheduleReset(signOnTimeout);
		}

	} // setLoginElementsJSON

	/**
	 * Advances the page index only for a 'success' status whose pageNumber equals the current
	 * index, so repeated or late reports are ignored. After the last page the status returns to
	 * NONE and the index to 0. A parse failure leaves status empty and is logged as a failed page.
	 */
	@JavascriptInterface
	public void playbackCompleted(String details) {
		String status = "";
		String msg = "Unknown";
		int pageNumber = 0;
		try {
			JSONObject jObj = new JSONObject(details);
			status = jObj.getString("status");
			pageNumber = jObj.getInt("pageNumber");
			msg = jObj.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (status.equalsIgnoreCase("success")
				&& (mCurrentPage == pageNumber)) {
			mCurrentPage++;
			if (secureData.getLoginPagesCount() == mCurrentPage) {
				setAccountsAddPlayStatus(AccountsAddPlayStatus.NONE);
				mCurrentPage = 0;
			}
		} else {
			AppLog.logInfo("SignOn", "Playback failed on page: "
					+ pageNumber + " Reason: " + msg);
		}
	}

	/**
	 * A verified first page zeroes the countdown, so a later verified step skips first-page
	 * verification and goes straight to recording or playback; otherwise the countdown drops by
	 * 500. In both cases a RecordPlaybackRunnable is posted after 500 ms.
	 */
	@JavascriptInterface
	public void notifyFirstPageStatus(String verifyStatus) {
		AppLog.logInfo("notifyFirstPageStatus",verifyStatus);
		Boolean bVerified = Boolean.valueOf(verifyStatus);
		if (bVerified)
			retryCountdown = 0;
		else
			retryCountdown -= 500;

		handler.postDelayed(new RecordPlaybackRunnable(this),500);
	}

	@JavascriptInterface
	public void logMessage(String message) {
		AppLog.logInfo("Javascript log message",message);
	}

	/**
	 * An unverified status uses up 500 ms of the countdown and, once it runs out, moves on to the
	 * next page; a verified status zeroes it. The record or playback step then runs with the
	 * verified flag.
	 */
	@JavascriptInterface
	public void notifyPageStatus(String currentUrl, String verifyStatus) {
		AppLog.logInfo("notifyPageStatus", verifyStatus);
		Boolean bVerified = Boolean.valueOf(verifyStatus);
		if (!bVerified) {
			retryCountdown -= 500;
			if (retryCountdown <= 0) {
				retryCountdown = defaultRetryDelay;
				mCurrentPage++;
			} 
		} else
			retryCountdown = 0;

		if (getAccountsAddPlayStatus() == AccountsAddPlayStatus.RECORDING) {
			recordLoginElements(false, bVerified);
		} else {
			playBackLoginElements(bVerified);
		}
	}

	/**
	 * Only the key-down event is sent, to the view of the last finished page.
	 */
	@JavascriptInterface
	public void emulateSubmitEnterKey() {
		AppLog.logInfo("Emulating Enter Button = ");
		KeyEvent eventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        finishedPageEvent.getWebView().dispatchKeyEvent(eventDown);
	}
	
	/**
	 * Returns early for categories other than OTHER and PARTNER when there is no data or the index
	 * is past the last page. When unverified, it posts Android_verify_page while the countdown
	 * lasts. When verified, on page 0 with real element data and countdown left, it loads
	 * Android_verify_first_page at once; otherwise it restores the countdown and posts
	 * Android_record after 500 ms on page 0 or 1100 ms on later pages.
	 */
	public static void recordLoginElements(boolean playBack, boolean bVerified) {
		long scriptExecutionDelay = 500;

		if ((mAccType != CategoryType.OTHER && mAccType != CategoryType.PARTNER)
				&& (secureData == null || (mCurrentPage >= secureData
						.getLoginPagesCount())))
			return;

		// '{}' (length 2) means no elements, which the length > 3 test below treats as nothing to
		// verify on the first page.
		String strElements = "{}";
		if (mAccType != CategoryType.OTHER && secureData != null
				&& !secureData.isTrivial()) {
			strElements = secureData.getLoginElementsAsJSONforPage(
					getCurrentPage(), false, null);
		}
		if (!bVerified) {
			if (retryCountdown > 0) {
				AppLog.logInfo("recordLoginElements = ", mCurrentPage);
				String url = "javascript:Android_verify_page(" + strElements
						+ ");";

				handler.postDelayed(new PageScriptRunnable(url),
						scriptExecutionDelay);
			}
		} else {
			if (strElements.length() > 3 && mCurrentPage == 0
					&& retryCountdown > 0) {
				String url = "javascript:Android_verify_first_page("
						+ strElements + ");";
				if (!WSSWebView.isViewDestroyed(finishedPageEvent.getWebView())) {
					finishedPageEvent.getWebView().loadUrl(url);
				}
			} else {
				retryCountdown = defaultRetryDelay;
				String url = "javascript:Android_record(\""
						+ String.valueOf(playBack) + "\",\"" + mAccType + "\","
						+ strElements + ");";
				handler.postDelayed(new PageScriptRunnable(url),
						mCurrentPage == 0 ? scriptExecutionDelay : scriptExecutionDelay+600);
			}
		}

	}

	/**
	 * Plays back when the category is OTHER or the site profile has a page at the current index.
	 * With a profile, it builds secure data from the profile, falls back to the local account's
	 * pages where profile elements lack an XPath or a page has no elements, and publishes the
	 * result as the shared secureData. Credentials are revealed with the session key just long
	 * enough to copy the username and password into the profile copy, then hidden again.
	 */
	@SuppressWarnings("unchecked")
	public static void playBackLoginElements(boolean bVerified) {
		if (!(mAccType == CategoryType.OTHER || (mSiteInfoResponseObject != null && mCurrentPage < mSiteInfoResponseObject.getOptionPages().size())))
			return;
		
		AccountSecureData secAccData = AccountManager.getInstance().getAccount(accKey);
		addMissingSubmitElementIfRequired(secAccData);

    	int currentPage = getCurrentPage();
    	AccountSecureData profileSecAccData = null;
		if (mSiteInfoResponseObject != null ) {
			profileSecAccData = new AccountSecureData(mSiteInfoResponseObject);
			ArrayList<LoginPageData> pagesData = profileSecAccData.getLoginPages();
			if(pagesData != null && pagesData.size() > 0){
				for(int i = 0; i < pagesData.size(); i++){
					LoginPageData page = pagesData.get(i);
					if((page != null) && (page.getLoginElements() != null) && (page.getLoginElements().size() > 0)){
						for(int j = 0; j < page.getLoginElements().size(); j++){
							LoginElementData item = page.getLoginElements().get(j);
							//If there are any edited username or passwords, use the local data for the site.
							if(TextUtils.isEmpty(item.getXPath()) && i < secAccData.getLoginPages().size()){
								page.setLoginElements(secAccData.getLoginPages().get(i).getLoginElements());
								break;
							}
						}
					}
					else{
						// A page with no elements makes the profile take all the local pages and
						// ends the scan.
						profileSecAccData.setLoginPages(secAccData.getLoginPages());
						break;
					}
				}
			}
			else{
				profileSecAccData.setLoginPages(secAccData.getLoginPages());
			} 
			setAccountSecureData(profileSecAccData);

		} else {
			setAccountSecureData(secAccData);
		}	
		
		String strElements = "{}";
		if (profileSecAccData != null) {
			secAccData.showAllSecureData(PinManager.getInstance().getSessionKey());
			profileSecAccData.setUsername(secAccData.getUsername().getSecureData());
			profileSecAccData.setPassword(secAccData.getPassword().getSecureData());
			hideSecureData(secAccData);
			ArrayList<LoginPageData> loginPages = profileSecAccData.getLoginPages();
			
			if (mAccType == CategoryType.OTHER || profileSecAccData.isTrivial()){
				strElements = "{}";
			}
			else{
				strElements = profileSecAccData.getLoginElementsAsJSONforPage(
					currentPage, true, loginPages);
			}
				
		}

		long scriptExecutionDelay = 500;
		if (!bVerified) {
			if (retryCountdown > 0) {
				AppLog.logInfo("playBackLoginElements = ", mCurrentPage);
				String url = "javascript:Android_verify_page(" + strElements
						+ ");";
				handler.postDelayed(new PageScriptRunnable(url),
						scriptExecutionDelay);
			}
		} else {

			if (strElements.length() > 3 && mCurrentPage == 0
					&& retryCountdown > 0) {
				String url = "javascript:Android_verify_first_page("
						+ strElements + ");";
				finishedPageEvent.getWebView().loadUrl(url);
			} else {
				retryCountdown = defaultRetryDelay;
				
				// Without a profile, strElements stays '{}' and profileSecAccData is null. The
				// runnable gets the page index read before any change, after 500 ms on the first
				// page or 1000 ms on later ones.
				handler.postDelayed(new PlaybackRunnable(profileSecAccData, secAccData, currentPage),
						mCurrentPage == 0 ? scriptExecutionDelay : scriptExecutionDelay+500);
			}
		}
	}
	
	
	
	static void hideSecureData(AccountSecureData secureData){ 
		if (secureData != null) {
			secureData.hideAllSecureData(PinManager.getInstance().getSessionKey());
		}

	}

	public static void setAccKey(String accKey) {
		RecordingSession.accKey = accKey;
	}
	
	/**
	 * For an OTHER account with one page of exactly two elements, appends a 'submit' element that
	 * reuses the password field's XPath; all other accounts are left unchanged. It expects at
	 * least one login page, since page 0 is read first.
	 */
	private static void addMissingSubmitElementIfRequired(AccountSecureData secAccData){
		if(secAccData != null && secAccData.getCategoryType() == CategoryType.OTHER){
			
			ArrayList<LoginElementData> loginElementsPage1 = secAccData.getLoginPages().get(0).getLoginElements();
			
			if(secAccData.getLoginPages().size() == 1 && loginElementsPage1.size() == 2){
				for(int i = 0; i < loginElementsPage1.size(); i++){
					LoginElementData element = loginElementsPage1.get(i);
					if("password".equalsIgnoreCase(element.getInputType())){
						String xpath = loginElementsPage1.get(i).getXPath();
						LoginElementData elementEnter = new LoginElementData("submit", xpath, "");
						AppLog.logInfo("addMissingSubmitElementIfRequired Adding new submit element");
						loginElementsPage1.add(elementEnter);
						break;
					}
				}
			}
		}
	}
}
