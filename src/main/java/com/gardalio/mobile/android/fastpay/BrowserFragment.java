/*
 * Hosts an in-app web browser whose instance is retained, so the inflated layout, WebView and
 * fields live on across activity recreation. onCreateView takes the start page from saved WebView
 * state, from arguments or from a dispatched search URL. setupViews configures the WebView with a
 * custom web client, a chrome client and, while recording or playing back, a script bridge.
 * Address-bar input becomes a URL load or a search. When a login is captured, showConfirmWindow
 * shows a save bar; its Save path goes through restoreState, a PIN check and saveAccount. A static
 * handler times the bar's tasks, and dialog results are routed by id or forwarded to the child
 * fragment in the overlay container.
 */
package com.gardalio.mobile.android.fastpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.action.ActionDispatcher;
import com.gardalio.mobile.android.action.DispatchAction;
import com.gardalio.mobile.android.activity.WSActivity;
import com.gardalio.mobile.android.animation.CollapseHeightAnimation;
import com.gardalio.mobile.android.animation.CollapseWidthAnimation;
import com.gardalio.mobile.android.animation.ExpandHeightAnimation;
import com.gardalio.mobile.android.animation.ExpandWidthAnimation;
import com.gardalio.mobile.android.bizdata.AccountManager;
import com.gardalio.mobile.android.bizdata.AccountSecureData;
import com.gardalio.mobile.android.bizdata.CategoryType;
import com.gardalio.mobile.android.bizdata.LoginDataStatus;
import com.gardalio.mobile.android.browser.InjectableWebViewClient;
import com.gardalio.mobile.android.browser.RecordingSession;
import com.gardalio.mobile.android.dependencyinjection.InjectorHolder;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.dialogs.DialogResultListener;
import com.gardalio.mobile.android.dialogs.EditNameDialog;
import com.gardalio.mobile.android.dialogs.GeolocationPromptFragment;
import com.gardalio.mobile.android.dialogs.MessageDialogFragment;
import com.gardalio.mobile.android.interfaces.BrowserController;
import com.gardalio.mobile.android.interfaces.PageHost;
import com.gardalio.mobile.android.interfaces.StateSaver;
import com.gardalio.mobile.android.models.AccountsAddPlayStatus;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.service.Environment;
import com.gardalio.mobile.android.service.SignOnSite;
import com.gardalio.mobile.android.service.UrlProvider;
import com.gardalio.mobile.android.tablet.fragment.FastpayCardDataFragment;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.DeviceUtils;
import com.gardalio.mobile.android.views.SaveConfirmationView;
import com.gardalio.ui.view.WSSWebView;
import com.google.common.net.InternetDomainName;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class BrowserFragment extends ChildStackFragment implements View.OnClickListener, View.OnFocusChangeListener, 
	TextView.OnEditorActionListener, PageHost, StateSaver {
	static int finishedLoginCount = 0;
	
	/**
	 * Static, so it is shared by every instance: onCreateView resets it to false and runSearch
	 * sets it to true.
	 */
	public static boolean searching = false;

	/**
	 * Posted 30000 ms after the confirm bar appears. showConfirmWindow, showSaveSuccess and
	 * dismissConfirmWindow remove it before scheduling new work.
	 */
	private Runnable hideConfirmTask = new HideConfirmTask(this);
	
	/**
	 * Decides what the stop/refresh button does in onClick. It is written only by
	 * updateStopRefreshButton.
	 */
	private PageAction refreshState = PageAction.REFRESH;
	
	protected boolean saveInProgress = false;

	/**
	 * Defaults to RECORDING unless the arguments override it. RECORDING and PLAYBACK enable the
	 * browser controller, the reload in onPause and the script bridge.
	 */
	public AccountsAddPlayStatus playStatus = AccountsAddPlayStatus.RECORDING;

	public CategoryType category = CategoryType.OTHER;

	/**
	 * url, loginElements and account are filled by restoreState from the confirm-bar bundle and
	 * consumed by saveAccount.
	 */
	String url = null; 
	String loginElements = null;
	AccountSecureData account = null;
	private String accountKey = null;
	
	private String webUrl;
	
	/**
	 * A single static handler for all instances, so removals always name the exact Runnable to
	 * cancel rather than clearing the queue.
	 */
	static Handler handler = new Handler();
	
	boolean progressIndeterminate = false;
	
	/**
	 * Set true in onResume and false in onPause. The same value drives the activity's progress
	 * indicator in onPause.
	 */
	boolean active = false;
	
	boolean ready = true;
	
	BrowserController browserController;
	
	GeolocationPermissions.Callback geoCallback;

	/**
	 * Remembers the overlay container's visibility so setupViews can reapply it after a
	 * configuration change.
	 */
	int fragmentVisibility = View.GONE;
	
	GeolocationPromptFragment pendingLocation;
	
	private BrowserConnectivityReceiver connectivityReceiver = new BrowserConnectivityReceiver(this);
    
	boolean creditCardRequested = false;
	
	/**
	 * Null means the save creates a new account. Otherwise it holds the key of the account being
	 * edited, and saveAccount updates that account.
	 */
	private String savedAccountKey;

	/**
	 * The instance is retained, so onCreateView runs again after rotation. Only its first pass
	 * reads the start inputs.
	 */
	private boolean firstCreate = true;
	
	WSSWebView webView;
	private FastpayWebViewClient webClient;
	
	private View rootView;
	
	int mode = 0;

	/**
	 * The registrable domain of the URL last shown in the confirm bar, computed by
	 * getDomainFromUrl.
	 */
	String normalizedHost = null;

	boolean confirmSuppressed = false;
	
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	/**
	 * The latest task that finishes the confirm bar. showConfirmWindow and showSaveSuccess replace
	 * it, and dismissConfirmWindow posts it.
	 */
	private CancellableTask confirmWindowTask;
	
	/**
	 * setRetainInstance(true) keeps this object across activity recreation, which is why
	 * onCreateView can reuse rootView.
	 */
	public BrowserFragment() {
		setRetainInstance(true);
		AppLog.logDebug(getClass().getSimpleName() + " Created");
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated only once. On later calls it is detached from its old parent,
		// because a view with a parent cannot be added to the new container.
		if (rootView == null) {
	        rootView = inflater.inflate(R.layout.browser, null);
	        AppLog.logDebug("layout is null");
		} else {
			if (rootView.getParent() != null) {
	        	((ViewGroup)rootView.getParent()).removeView(rootView);
	        }
		}

        SignOnSite accountData = null;
        
	    Bundle args = getArguments();
	    // The start source is checked in order: saved WebView history first, then arguments (URL,
	    // account key, status, category, sign-on data), then a search URL from the dispatcher.
	    if (firstCreate) {
	    	firstCreate = false;
	    	if (savedInstanceState!=null) {
	        	webView = (WSSWebView) rootView.findViewById(R.id.web_browser);
	        	webView.restoreState(savedInstanceState);
	    	} else if (args!=null) {
	    		webUrl = getBundleString(args, "webUrl");
	    		accountKey = getBundleString(args, "account_key");
	    		playStatus = playStatus.getAccountStatusValue(args, "accountStatus");
	    		category = category.getAccountCategoryType(args,"accountType");
	    		accountData = (SignOnSite) args.getSerializable("account_data");
	    	} else {
	    		webUrl = (String) ActionDispatcher.getInstance().dispatch(DispatchAction.GET_SEARCH_URL, getSherlockActivity());
	    	}
	    }

	    // This runs on every view creation: the search flag is reset, and session and expired
	    // cookies are dropped.
	    searching = false;
	    CookieManager cMgr = CookieManager.getInstance();
	    cMgr.removeSessionCookie();
	    cMgr.removeExpiredCookie();	    
	    // setupViews must run after the arguments are read, because it checks playStatus to decide
	    // whether to add the script bridge.
	    setupViews(rootView);
	    // The controller is created only for recording or playback. onPause calls
	    // browserController.reload under the same condition, so the two checks must stay in step.
	    if(playStatus == AccountsAddPlayStatus.RECORDING || playStatus == AccountsAddPlayStatus.PLAYBACK ) {
	    	browserController = InjectorHolder.getInjector().getInstance(BrowserController.class);
			browserController.loadUrl(webView, (WSActivity) getActivity(), accountKey, category, webClient, accountData);
	    }
		return rootView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebinds the listeners and recomputes the overlay container's layout for the current
		// tablet or phone form.
		setupViews(rootView);
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (webView!=null) {
			// Stores the WebView history. onCreateView restores it on the first pass when
			// savedInstanceState is non-null.
			webView.saveState(outState);
		}
	}
	
	/**
	 * A null key selects the "save" text and any other key selects the "edit" text. If the bar is
	 * already visible, only the 30000 ms hide timer is re-armed. Otherwise the domain is computed
	 * and the save data is packed into a bundle handed to the view. The view later returns that
	 * bundle to restoreState (Save) or saveState (Cancel).
	 */
	public void showConfirmWindow (AccountSecureData account, String url,
			String loginElements,String key) {

		// Cancels the pending tasks so that only one hide timer is ever queued.
		if(confirmWindowTask != null) {
			handler.removeCallbacks(confirmWindowTask);
			handler.removeCallbacks(hideConfirmTask);
		}

        final SaveConfirmationView confirm = (SaveConfirmationView) rootView.findViewById(R.id.save_confirmation);
        if(key == null) {
        	confirm.setMessage(R.string.text_confirm_save, false);
        } else {
        	confirm.setMessage(R.string.text_edit_confirm_save, false);
        }
        
        // Not posted here. dismissConfirmWindow posts it after setting active to false.
        confirmWindowTask = new ShowConfirmTask(this, confirm);

    	if (confirm.getVisibility() == View.VISIBLE){
			handler.postDelayed(hideConfirmTask, 30 * 1000);
		} else{
			AppLog.logDebug("Showing Confirm Window");
			confirmSuppressed = false;

			// On URISyntaxException the error is only printed, and normalizedHost keeps its
			// previous value.
			try {
				normalizedHost = getDomainFromUrl(url);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			Bundle retainedState = new Bundle();
			retainedState.putString("bundle_key_url", url);
			retainedState.putString("bundle_key_login_elements", loginElements);
			retainedState.putString("account_key", key);
			retainedState.putSerializable("bundle_key_account", account);

			int barHeight = getResources().getDimensionPixelSize(R.dimen.default_bar_height);

			Animation a = new ExpandHeightAnimation(barHeight, confirm, 300);
			confirm.startAnimation(a);

			Tracker.getInstance().logConfirmWindowShown();
			// The log lines in restoreState and saveState mark them as this view's Save and Cancel
			// handlers.
			confirm.setCallBackListener(BrowserFragment.this, retainedState);
			
			handler.postDelayed(hideConfirmTask, 30 * 1000);
		}
	}

	final String getDomainFromUrl(String url) throws URISyntaxException{
		// registrable domain of the host; falls back to the host without a leading "www." (an IP
		// address or a host with no public suffix has no registrable domain)
		String host = new URI(url).getHost();
		InternetDomainName name = host != null && InternetDomainName.isValid(host) ? InternetDomainName.from(host) : null;
		String rootHost = name != null && name.isUnderPublicSuffix() ? name.topPrivateDomain().toString() : null;
		if (rootHost == null) {
			rootHost = new URI(url).getHost();
			if (rootHost != null) {
				if (rootHost.startsWith("www.")) {
					rootHost = rootHost.substring(4);
				}
			} else {
				rootHost = null;
			}
		}

		return rootHost;
	}

	@Override
	public void restoreState(Bundle outState) {
		AppLog.logDebug("Confirm Window - Save button tapped");
		
		dismissConfirmWindow();
		
		url = outState.getString("bundle_key_url");
		loginElements = outState
				.getString("bundle_key_login_elements");
		account = (AccountSecureData) outState
				.getSerializable("bundle_key_account");
		savedAccountKey =  outState.getString("account_key");
		
	    // Request code 3152 is shared with onActivityResult, which calls saveAccount when that
	    // request returns RESULT_OK.
	    if(loginElements!=null && PinManager.getInstance().verifyForFragment(getOwnerFragment(), 3152)) {
	    	saveAccount();
		}
	}

	/**
	 * Returns the parent fragment when this one is nested, otherwise this fragment. The PIN check
	 * receives it.
	 */
	private Fragment getOwnerFragment() {
		return getParentFragment() != null ? getParentFragment() : this;
	}

	@Override
	public void saveState(Bundle outState) {
		AppLog.logDebug("Confirm Window - Cancel button tapped");
		if (playStatus == AccountsAddPlayStatus.RECORDING) {
			RecordingSession.setAccountsAddPlayStatus(playStatus);
		}
		dismissConfirmWindow();
	}

	/**
	 * Expects confirmWindowTask to have been set by showConfirmWindow or showSaveSuccess. It posts
	 * that task at once with active set to false, after cancelling any delayed copies and the hide
	 * timer.
	 */
	final void dismissConfirmWindow() {
		if (confirmWindowTask != null) {
			handler.removeCallbacks(confirmWindowTask);
			handler.removeCallbacks(hideConfirmTask);
		}
		confirmWindowTask.active = false;
		handler.post(confirmWindowTask);
	}

	/**
	 * Builds or refreshes the account, then saves it as new (savedAccountKey null) or updates it.
	 * The resulting status chooses the next step: 1 triggers renaming with a free numeric suffix
	 * and a second save, then SaveAccountTask; above 1 shows an error; 0 or less schedules
	 * ReturnToBrowserTask.
	 */
	private void saveAccount() {
		// A null or trivial account is rebuilt from url and loginElements. It keeps any old name,
		// database id and category; without an old account, the category comes from the field.
		if (account == null || account.isTrivial()) {
	        String accountName = null;
	        int id = 0;
	        CategoryType categoryType = category;
	        if (account != null) {
	        	accountName = account.getName();
	        	id = account.getDatabaseId();
	        	categoryType = account.getCategoryType();
	        }

	        account = new AccountSecureData(url, loginElements, id, categoryType);

	        if (accountName != null) {
	        	account.setName(accountName);
	        }
		} else {
	        account.setCredentials(loginElements);
	        account.setUrl(url);
		}
 
        account.setLoginDataStatus(LoginDataStatus.COMPLETE);

		AccountManager aMgr = AccountManager.getInstance();
		int status = 0;

		// Creating a new partner account removes the first existing partner account and clears the
		// new account's key, so the new one takes that place.
		if(savedAccountKey == null 
				&& account.getCategoryType().equals(CategoryType.PARTNER)) {
			List<AccountSecureData> partnerAccts = aMgr.getPartnerAccounts();
			if (partnerAccts != null && partnerAccts.size() > 0) {
				aMgr.deleteAccount(partnerAccts.get(0), PinManager.getInstance()
					.getSessionKey());
				account.setKey(null);
			}
		}		

		if(savedAccountKey == null) {
			status = aMgr.saveAccount(account, PinManager.getInstance()
				.getSessionKey());
		} else {
			// When editing, the stored account's non-empty name wins over the captured one, and
			// the original key is kept.
			AccountSecureData origAccount = aMgr.getAccount(savedAccountKey);
			if (origAccount !=null && !TextUtils.isEmpty(origAccount.getName())) {
				account.setName(origAccount.getName());			
			}
			account.setKey(savedAccountKey);
			status = aMgr.updateAccount(account, PinManager.getInstance().getSessionKey());
		}
			
		if (status == 1) {
			// Example: the name "Bank 2" is stripped to "Bank". Existing names "Bank", "bank 1"
			// and "Bank 3" give suffixes 0, 1 and 3. findFirstFreeIndex returns 2, so the account
			// becomes "Bank 2". With no matches the suffix is 0 and the name stays "Bank".
			List<Integer> usedSuffixes = new ArrayList<Integer>();
			List<AccountSecureData> userAccounts = aMgr.getAllAccounts();
			String accountName = account.getName().trim();
			accountName = stripTrailingNumber(accountName);
			// The name is quoted so regex characters in it match literally. The pattern accepts
			// the bare name or the name, a space and digits, ignoring case.
			Pattern p = Pattern.compile("^" + escapeRegex(accountName) + "($|[ ][0-9]*)",Pattern.CASE_INSENSITIVE);
			for(AccountSecureData acct : userAccounts) {	
				if (p.matcher(acct.getName().trim()).matches()) {
					int suffix = parseTrailingNumber(acct.getName().trim());
					if(!usedSuffixes.contains(suffix)) {
						usedSuffixes.add(suffix);
					}
				}
			}
			int nextSuffix = findFirstFreeIndex(usedSuffixes);
			String newName = nextSuffix > 0 ? (accountName + " " + nextSuffix) : accountName;			
			account.setName(newName);
			aMgr.saveAccount(account, PinManager.getInstance().getSessionKey());
			PartnerAccountFragment.accountsChanged = true;	
			// After a 500 ms delay the success task runs. PartnerAccountFragment is flagged so it
			// knows accounts changed.
			handler.postDelayed(new SaveAccountTask(this), 500L);
		} else if (status > 1) {
			showSaveError(status);
		} else {
			PartnerAccountFragment.accountsChanged = true;
			handler.postDelayed(new ReturnToBrowserTask(this), 500L);
		}

	}

	private String escapeRegex(String value) {
		return Pattern.quote(value);
	}

	/**
	 * Sorts the list in place and returns the lowest unused value below the maximum, or maximum
	 * plus one. Examples: [] gives 0; [0,1,2] gives 3; [0,1,3] gives 2; [1] gives 0.
	 */
	private int findFirstFreeIndex(List<Integer> usedSuffixes) {
		int result = 0;
		if (usedSuffixes.size() != 0) {
			Collections.sort(usedSuffixes);
			int maxIndex = usedSuffixes.get(usedSuffixes.size() - 1);
			List<Integer> indexes = new ArrayList<Integer>();
			
			for (int i = 0; i < maxIndex; i++) {
				if (!usedSuffixes.contains(i)) {
					indexes.add(i);
				}
			}

			if (indexes.size() == 0) {
				result = usedSuffixes.get(usedSuffixes.size() - 1);
				result++;
			} else {
				Collections.sort(indexes);
				result = indexes.get(0);
			}
		}

		return result;
	}

	/**
	 * Example: "Bank 12" has leading part "Bank"; removing it leaves "12", which parses, so "Bank"
	 * is returned. For "My Bank" the remainder "Bank" is not a number, so the name is unchanged.
	 * Every occurrence of the leading part is removed, not only the prefix.
	 */
	private String stripTrailingNumber(String accountName) {
		int lastIndexOfSpace = accountName.lastIndexOf(" ");
		if (lastIndexOfSpace != -1) {
			String remainingPart = accountName.substring(0, lastIndexOfSpace).trim();
			String value = accountName.replace(remainingPart, "").trim();
			try {
				Integer.parseInt(value);
				accountName = remainingPart;
			} catch (Exception e) {

			}
		}

		return accountName;
	}

	/**
	 * Uses the same split as stripTrailingNumber. "Bank 3" gives 3, and "Bank" or a non-numeric
	 * tail gives 0, so a bare name counts as suffix 0.
	 */
	private int parseTrailingNumber(String accountName) {
		int lastIndexOfSpace = accountName.lastIndexOf(" ");
		int result = 0;
		if (lastIndexOfSpace != -1) {
			String remainingPart = accountName.substring(0, lastIndexOfSpace).trim();
			String value = accountName.replace(remainingPart, "").trim();
			try {
				result = Integer.parseInt(value);
			} catch (Exception e) {

			}
		}

		return result;
	}
	
	/**
	 * Status 1, 2 and 3 map to dialog ids 3007, 3008 and 3009 with matching messages. Any other
	 * code leaves the message null and the action -1. A positive click on 3007 opens
	 * showRenameDialog.
	 */
	private void showSaveError(int errorCode) {
		String title = getString(R.string.error_generic_title);
		String errorMessage = null;
		int action = -1;

		switch (errorCode) {
			case 1:
				action = 3007;
				String accountName = account.getName() + " ";
				errorMessage = accountName + this.getResources().getString(R.string.name_duplicate);
				break;
			case 2:
				action = 3008;
				errorMessage = getString(R.string.login_data_duplicate);
				break;
			case 3:
				action = 3009;
				errorMessage = getString(R.string.invalid_sec_key);
				break;
		}

		DialogHelper.showMessageWithCode(getSherlockActivity(), title, errorMessage,
				R.string.ok, 0, 0, 0, action);
	}

	/**
	 * Dialog 3010 cannot be cancelled. Its positive result in onPositiveClick applies the new name
	 * and runs saveAccount again.
	 */
	protected void showRenameDialog() {
		EditNameDialog dialog = new EditNameDialog();
		Bundle args = new Bundle();
		args.putString("current_name", account.getName());
		args.putInt("dialogId", 3010);
		args.putBoolean("cancelable", false);
		dialog.setArguments(args);
		dialog.showDialog(getSherlockActivity().getSupportFragmentManager(),3010);
	}


	/**
	 * The message depends on savedAccountKey: added versus edited. The bar is expanded first if
	 * hidden, and ConfirmSuccessTask is posted after 3000 ms in both cases.
	 */
	final void showSaveSuccess() {
		if (confirmWindowTask != null) {
			handler.removeCallbacks(confirmWindowTask);
			handler.removeCallbacks(hideConfirmTask);
		}

		final SaveConfirmationView confirm = (SaveConfirmationView) rootView.findViewById(R.id.save_confirmation);

		if(savedAccountKey == null) {
        	confirm.setMessage(R.string.acc_add_successful, true);
		} else {
        	confirm.setMessage(R.string.acc_edit_successful, true);
		}

		confirmWindowTask = new ConfirmSuccessTask(this, confirm);

		if (confirm.getVisibility() == View.VISIBLE) {
			handler.postDelayed(confirmWindowTask, 3000L);
		}
		else {
	        int barHeight = getResources().getDimensionPixelSize(R.dimen.default_bar_height);
			Animation a = new ExpandHeightAnimation(barHeight, confirm, 300);		
			confirm.startAnimation(a);
			handler.postDelayed(confirmWindowTask, 3000L);
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3152 
				&& resultCode == Activity.RESULT_OK) {
			saveAccount();
		}
	}
	
	/**
	 * The WebView is paused unless the activity is finishing. The receiver and layout listener
	 * added in onResume are removed here; unregistering a receiver that is not registered throws
	 * IllegalArgumentException, so the two methods must stay paired.
	 */
	public void onPause() {
		if (webView!=null && getSherlockActivity()!=null && !getSherlockActivity().isFinishing()) {
			webView.pause();
		}
		if(playStatus == AccountsAddPlayStatus.RECORDING || playStatus == AccountsAddPlayStatus.PLAYBACK ) {
			browserController.reload();
		}
		active = false;
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(active);
		getActivity().getApplicationContext().unregisterReceiver(connectivityReceiver);
		if (getSherlockActivity().isFinishing()) {
			// Scripts are turned off only when the activity is finishing, not on an ordinary
			// pause.
			disableJavaScript();
		}
		View root = rootView.findViewById(R.id.root);
		
		root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		super.onPause();
	}

	private void disableJavaScript() {
		if (webView!=null && !webView.isDestroyed() && webView.getSettings()!=null) {
			webView.getSettings().setJavaScriptEnabled(false);
		}
	}
	
	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();
		if (webView != null) {
			webView.resume();
		}
		
		active = true;
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(progressIndeterminate);
		
		ready = true;
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().getApplicationContext().registerReceiver(connectivityReceiver, intentFilter);
		
		updateNavButtons();
		View confirmWindow = rootView.findViewById(R.id.save_confirmation);
    	// A confirm bar left visible without its buttons is hidden, so only a bar still awaiting
    	// Save or Cancel survives a pause.
    	if (confirmWindow != null && confirmWindow.getVisibility() == View.VISIBLE &&
    					!((SaveConfirmationView)confirmWindow).isButtonsVisible()) {
    		confirmWindow.setVisibility(View.GONE);
    	}
    		
    	View root = rootView.findViewById(R.id.root);
    	
		// A new listener is made each time, and the field keeps the reference onPause needs to
		// remove it.
		layoutListener = new LayoutChangeListener(this, root);
		root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (webView != null) {
			webView.freeMemory();
		}
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "AddJavascriptInterface" })
    public void setupViews(View layout) {
    	ImageButton button = (ImageButton) layout.findViewById(R.id.back);
    	if (button != null) button.setOnClickListener(this);
    	button = (ImageButton) layout.findViewById(R.id.forward);
    	if (button != null) button.setOnClickListener(this);
    	button = (ImageButton) layout.findViewById(R.id.stopRefresh);
    	if (button != null) button.setOnClickListener(this);
    	button = (ImageButton) layout.findViewById(R.id.creditCard);
    	if (button != null) button.setOnClickListener(this);
    	EditText location = (EditText) layout.findViewById(R.id.address);
    	if (location != null) {
    		location.setOnEditorActionListener(this);
    		location.setOnFocusChangeListener(this);
    	}
    	
    	webView = (WSSWebView) layout.findViewById(R.id.web_browser);
    	webView.setWSSWebChromeClient(new BrowserChromeClient(this));
    	WebSettings settings = webView.getSettings();
    	settings.setLoadsImagesAutomatically(true);
    	settings.setSupportZoom(true);
    	// Pinch zoom stays on with the on-screen zoom buttons hidden. setDisplayZoomControls
    	// exists only from API 11.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		settings.setBuiltInZoomControls(true);
    		settings.setDisplayZoomControls(false);
    	}
    	settings.setJavaScriptEnabled(true);
    	settings.setDomStorageEnabled(true);
    	// The WebView stores neither form data nor passwords.
    	settings.setSaveFormData(false);
    	settings.setSavePassword(false);
    	settings.setLoadWithOverviewMode(true);
    	settings.setUseWideViewPort(true);
    	settings.setDatabaseEnabled(true);
    	settings.setGeolocationEnabled(true);
    	// Geolocation permissions are kept in a database file named "loc" in the app's database
    	// directory.
    	settings.setGeolocationDatabasePath(WSApplication.getInstance().getDatabasePath("loc").getPath());

    	
    	webView.setFocusable(true);
    	webView.requestFocus();
    	webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    	webView.setScrollbarFadingEnabled(true);
    	webView.setOnTouchListener(new BrowserTouchListener(this));
    	
		try {
			// The cgps.js asset stream goes to the web client. If opening it throws, the error is
			// logged and webClient is not replaced.
			InputStream stream = getActivity().getAssets().open("cgps.js");
			webClient = new FastpayWebViewClient(this, stream, layout);
			webView.setWSSWebViewClient(webClient);
			
			// Below API 17 a page could reach any public method of the bridge through reflection.
			if((playStatus == AccountsAddPlayStatus.RECORDING || playStatus == AccountsAddPlayStatus.PLAYBACK) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webView.addJavascriptInterface(new RecordingSession(this, playStatus), "AndroidCallback");
			}
		} catch (IOException e) {
			AppLog.logError("GardaLioTest", "error", e);
		}
		
		// loadInitialPage loads only when nothing or the offline page is showing, so repeat calls
		// keep the current page.
		loadInitialPage(layout);
		
		// On tablets the container is a fixed-width panel on the right, below the header, with the
		// browser to its left. On phones the container gets a fixed height.
		if (DeviceUtils.isTablet(getActivity())) {
			settings.setUserAgentString("Mozilla/5.0 (iPad; CPU OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A5355d Safari/8536.25");
			View container = rootView.findViewById(R.id.fragmentContainer);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.BELOW, R.id.header);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.width = getResources().getDimensionPixelSize(R.dimen.cc_modal_width);
			container.setLayoutParams(params);
			
			 // adjust browser width to new position
			View browser = rootView.findViewById(R.id.browser);
			params = (RelativeLayout.LayoutParams)browser.getLayoutParams();
			// An anchor of 0 removes the ABOVE rule from the browser's layout.
			params.addRule(RelativeLayout.ABOVE, 0);
	
			params.addRule(RelativeLayout.LEFT_OF, R.id.fragmentContainer);
			browser.setLayoutParams(params);
			
			container.setVisibility(fragmentVisibility);
		} else {
			settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.1.2; en-us) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
			View container = rootView.findViewById(R.id.fragmentContainer);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
			params.height = getResources().getDimensionPixelSize(R.dimen.fastpay_height);
			container.setLayoutParams(params);
			container.setVisibility(fragmentVisibility);
		}
	}

	/**
	 * Called by the BrowserConnectivityReceiver when the connection changes.
	 */
	final void onConnectivityChanged() {
		loadInitialPage(rootView);
	}

	/**
	 * Offline: loads the bundled no_internet page and disables every control. Online: enables
	 * refresh, card and address, keeps back and forward as they were, and leaves the offline page
	 * if it or nothing is showing.
	 */
	private void loadInitialPage(View layout) {
		EditText location = (EditText) layout.findViewById(R.id.address);

		if (!WSApplication.getInstance().isNetworkAvailable()) {
			webView.loadUrl("file:///android_asset/no_internet.html");
			ImageButton button = (ImageButton) layout.findViewById(R.id.back);
			if (button != null) button.setEnabled(false);
			button = (ImageButton) layout.findViewById(R.id.forward);
			if (button != null) button.setEnabled(false);
			button = (ImageButton) layout.findViewById(R.id.stopRefresh);
			if (button != null) button.setEnabled(false);
			button = (ImageButton) layout.findViewById(R.id.creditCard);
			if (button != null) button.setEnabled(false);
			if (location != null) location.setEnabled(false);					
		} else {
	    	ImageButton button = (ImageButton) layout.findViewById(R.id.back);
	    	if (button != null) button.setEnabled(button.isEnabled());
	    	button = (ImageButton) layout.findViewById(R.id.forward);
	    	if (button != null) button.setEnabled(button.isEnabled());
	    	button = (ImageButton) layout.findViewById(R.id.stopRefresh);
	    	if (button != null) button.setEnabled(true);
	    	button = (ImageButton) layout.findViewById(R.id.creditCard);
	    	if (button != null) button.setEnabled(true);
	    	if (location != null) location.setEnabled(true);
	
	    	// Example: if the offline page was pushed on top of a real page, canGoBack is true and
	    	// goBack returns to it. On a first load, webUrl is used instead.
	    	if (webView.getUrl() == null || webView.getUrl().equals("file:///android_asset/no_internet.html") ) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					webView.loadUrl(this.webUrl);
				}
	    	}
		}
	}
	
	/**
	 * STOP and CLEAR share an icon but trigger different actions in onClick, so refreshState must
	 * be stored as well as the icon.
	 */
	void updateStopRefreshButton(PageAction state) {
		if (rootView != null) {
			updateNavButtons();
			refreshState = state;
			ImageButton button = (ImageButton) rootView.findViewById(R.id.stopRefresh);
	    	if (button != null) {
		    	switch (state) {
		    	case REFRESH:
		    		button.setImageResource(R.drawable.ic_action_refresh);
		    		break;
		    	case STOP:
		    		button.setImageResource(R.drawable.ic_action_clearbar);
		    		break;
		    	case CLEAR:
		    		button.setImageResource(R.drawable.ic_action_clearbar);
		    		break;
		    	}
	    	}
		}
	}
	
	/**
	 * Requires rootView and webView to be non-null. It mirrors the WebView history into the back
	 * and forward buttons.
	 */
	private void updateNavButtons() {
		ImageButton back = (ImageButton) rootView.findViewById(R.id.back);
		ImageButton forward = (ImageButton) rootView.findViewById(R.id.forward);
		back.setEnabled(webView.canGoBack());
		forward.setEnabled(webView.canGoForward());
	}
	
	// event handling
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.back:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.forward:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.creditCard:
			// When the app asks for card instructions and no overlay is open, dialog 3003 is
			// shown. Either answer then toggles the overlay, and a negative answer also turns the
			// instructions off.
			if (((WSApplication)getActivity().getApplication()).shouldShowCreditCardInstructions() && !isOverlayFragmentShown()) {
				MessageDialogFragment fragment = MessageDialogFragment.newMessageDialog(getString(R.string.instruction), 
						getString(R.string.credit_card_instructions),
						getString(R.string.ok), 
						getString(R.string.dont_show), 3003);
				fragment.showDialog(getActivity().getSupportFragmentManager(), 3003);
			} else {
				creditCardRequested = true;
				toggleFastpay();
			}
			break;				
		case R.id.stopRefresh:
			switch (refreshState) {
			case REFRESH:
				webView.reload();
				break;
			case STOP:
				webView.stopLoading();
				break;
			case CLEAR:
				EditText location = (EditText) rootView.findViewById(R.id.address);
				location.setText("");
				break;
			}
			break;
		}
	}

	/**
	 * True only when the container holds one of these six overlay types and that fragment is
	 * added.
	 */
	final boolean isOverlayFragmentShown() {
		boolean result = false;
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
		if (fragment!=null && fragment.isAdded()) {
			if (fragment instanceof FastpayFragment || 
				fragment instanceof CardDetailsChooserFragment ||
				fragment instanceof ContactInfoFragment || 
	    		fragment instanceof CreditCardFragment ||
	    		fragment instanceof  AddressInfoFragment ||
	    		fragment instanceof  FastpayCardDataFragment) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean isToggled() {
		if (getChildFragmentManager().findFragmentById(R.id.fragmentContainer)!=null) {
			Fragment fragment =  getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
			if (fragment instanceof FastpayFragment) {
				toggleFastpay();
				return true;
			}
			return super.isToggled();			
		}
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.isToggled();
	}
	
	/**
	 * An empty or detached container opens the overlay with animation. An overlay type collapses
	 * with animation, and its listener clears the back stack afterwards. Any other child is
	 * replaced by a new FastpayFragment without animation.
	 */
	public void toggleFastpay() {
		FragmentManager fragmentManager = getChildFragmentManager();
		
		
		final View fragmentContainer = rootView.findViewById(R.id.fragmentContainer);
		Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
		if (fragment==null){
			showFastpayAnimated();
		} else if (!fragment.isAdded()){
			showFastpayAnimated();
		} else if (fragment instanceof FastpayFragment || fragment instanceof CardDetailsChooserFragment ||
				fragment instanceof ContactInfoFragment || fragment instanceof CreditCardFragment ||
	    		fragment instanceof  AddressInfoFragment || fragment instanceof  FastpayCardDataFragment ){
			if (DeviceUtils.isTablet(getActivity())) {
				CollapseWidthAnimation a = new CollapseWidthAnimation(fragmentContainer, 100L);

				a.addListener(new ClearBackStackAction(BrowserFragment.this));
				fragmentContainer.startAnimation(a);
			} else {
				CollapseHeightAnimation a = new CollapseHeightAnimation(fragmentContainer, 100L);
				a.addListener(new ClearBackStackReset(this));			
				
				fragmentContainer.startAnimation(a);
			}
		} else {
			replaceChildFragment(fragment, FastpayFragment.newInstance(), 
					"FastpayFragmentTag");
			fragmentContainer.setVisibility(View.VISIBLE);
			fragmentVisibility = View.VISIBLE;
			Tracker.getInstance().logFastpayOpened();
		}
	}
	
	/**
	 * Collapses the container to zero width on tablets or zero height on phones, hides it and pops
	 * the whole child back stack.
	 */
	final void hideFastpayNoAnimation() {
		AppLog.logDebug("hideCCFragmentNoAnimation");
		final View fragmentContainer = rootView.findViewById(R.id.fragmentContainer);

		if (DeviceUtils.isTablet(getActivity())) {
			fragmentContainer.getLayoutParams().width = 0;
		} else {
			fragmentContainer.getLayoutParams().height = 0;			
		}
		fragmentContainer.requestLayout();
		fragmentContainer.setVisibility(View.GONE);
		fragmentVisibility = View.GONE;
		
		getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	/**
	 * Example: "red shoes" is appended as searchparam=red+shoes. Java guarantees UTF-8 support, so
	 * the raw fallback is not expected to run.
	 */
	private void runSearch(String search) {
		StringBuilder url = new StringBuilder(DeviceUtils.buildSafeSearchUrl(true));

		url.append("&searchparam=");

		try {
			url.append(URLEncoder.encode(search, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			url.append(search);
		}

		webView.loadUrl(url.toString());
		searching = true;
		EditText location = (EditText) rootView.findViewById(R.id.address);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(location.getWindowToken(), 0);
		webView.requestFocus();
	}

	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		switch(view.getId()) {
		case R.id.address:
			if (actionId == EditorInfo.IME_NULL) {
				EditText location = (EditText) rootView.findViewById(R.id.address);
				String text = location.getText().toString();

				//hidden test shortcut to a sample credit card payment form
				if (!"PRODUCTION".equals(Environment.PRODUCTION.toString()) && text.equalsIgnoreCase("CC Test")) {
					webView.loadUrl("http://www.cryptoheaven.com/secure-web-forms/sample-credit-card-payment-form.htm");
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(location.getWindowToken(), 0);
					return true;
				}

				Tracker.getInstance().trackFieldSearch();

				if (DeviceUtils.isWebUrl(text)) {
					if (text.matches("^https?://.*$")) {
						webView.loadUrl(text);
					} else {
						webView.loadUrl("http://" + text);
					}

					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(location.getWindowToken(), 0);
					
					return true;
				} else if (text.length() > 0) {
					if (isSearchFallbackEnabled()) {
						runSearch(text);
					} else {
						webView.loadUrl(URLUtil.guessUrl(text));
					}
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Focus on the address bar turns the button into a clear action. Losing focus restores refresh
	 * and hides the keyboard.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.address:
			if (hasFocus) {
				updateStopRefreshButton(PageAction.CLEAR);
			} else {
				updateStopRefreshButton(PageAction.REFRESH);
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			break;
		}
	}

	/**
	 * Hides the keyboard and, when no overlay is shown, pushes a FastpayFragment. The container
	 * then expands to the tablet panel width or the phone height.
	 */
	final void showFastpayAnimated(){
		InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

		
		if(!isOverlayFragmentShown()){
			View fragmentContainer = rootView.findViewById(R.id.fragmentContainer);
			pushChildFragment(FastpayFragment.newInstance(), R.id.fragmentContainer, "FastpayFragmentTag");
	
			Animation a; 
			if (DeviceUtils.isTablet(getActivity().getApplicationContext())) {
		        int barWidth = getResources().getDimensionPixelSize(R.dimen.cc_modal_width);
				a = new ExpandWidthAnimation(barWidth, fragmentContainer, 200L);
				
			} else {
		        int barHeight = getResources().getDimensionPixelSize(R.dimen.fastpay_height);
				a = new ExpandHeightAnimation(barHeight, fragmentContainer, 200L);				
			}
			fragmentContainer.startAnimation(a);
			fragmentContainer.setVisibility(View.VISIBLE);
			fragmentVisibility = View.VISIBLE;
			Tracker.getInstance().logFastpayOpened();
		}
	}
	
	/**
	 * Uses exact string equality with the two configured add-account URLs, so any difference in
	 * query or trailing slash does not match.
	 */
	final boolean isAddAccountUrl(String url) {
		String addFinUrl = UrlProvider.getInstance().getConfigString(
				R.string.partner_url_wsite_add_financial_account, true);
		String addOthUrl = UrlProvider.getInstance().getConfigString(
				R.string.partner_url_wsite_add_other_account, true);
		return (url.equals(addFinUrl) || url.equals(addOthUrl));
	}


	private String getBundleString(Bundle args, String key) {
		return args.getString(key);
	}

	@Override
	public InjectableWebViewClient getWebViewClient() {
		return webClient;
	}

	public String getCurrentUrl() {
		return getWebView().getUrl();
	}

	@Override
	public WebView getWebView() {
		return webView;
	}

    @Override
    protected String getTrackingName() {
        return "Browser";
    }

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * The WebView is destroyed and nulled, so methods guarded by a webView null check do nothing
	 * afterwards.
	 */
	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}


	/**
	 * Sends a Message carrying only the given what to the Messenger stored under "messenger". For
	 * dialog 3016 a positive click sends 2 (stop) and a negative click sends 1 (continue).
	 */
	private void replyToMessenger(Bundle args, int what) {
		Messenger sslConfirmationMessenger = args.getParcelable("messenger");
		Message msg = Message.obtain();
		msg.what = what;

		try {
			sslConfirmationMessenger.send(msg);
		} catch (RemoteException e) {
			AppLog.logDebug("Error sending message, " + e.getMessage());
		}
	}
    
	@Override
	public void onPositiveClick(int dialogId, Bundle args) {
		if (dialogId == 3003) {
			toggleFastpay();
		} else if (dialogId == 3007) {
			showRenameDialog();
		} else if (dialogId == 3010) {
        	String newName = args.getString("new_name");
			account.setName(newName);
			saveAccount();
        } else if (dialogId == 3019){
        	respondLocationPermission(true, args);
        } else if (dialogId == 3016) {
        	AppLog.logDebug("User stopped after thr SSL security warning.");
        	replyToMessenger(args, 2);
		} else {
			// propagate callback to internal fragment
			Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
			if (fragment!=null) {
				AppLog.logDebug("Propagating dialog positive click to " + fragment.getClass());
				((DialogResultListener)fragment).onPositiveClick(dialogId, args);
			}
		}

	}

	@Override
	public void onNegativeClick(int dialogId, Bundle args) {
		if (dialogId == 3003) {
			WSApplication app = (WSApplication)getActivity().getApplication();
			app.setShowCreditCardInstructions(false);
			toggleFastpay();
        } else if (dialogId == 3016) {
			AppLog.logDebug("User ignored the SSL security warning and decided to continue.");
			replyToMessenger(args, 1);
        } else if (dialogId == 3019){
        	respondLocationPermission(false, args);
        } else {
	        // propagate callback to internal fragment
	        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
			if (fragment!=null) {
				AppLog.logDebug("Propagating dialog negative click to " + fragment.getClass());
				((DialogResultListener)fragment).onNegativeClick(dialogId, args);
			}
		}
	}

	@Override
	public void onNeutralClick(int dialogId, Bundle args) {
		// propagate callback to internal fragment
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
		if (fragment!=null) {
			AppLog.logDebug("Propagating dialog neutral click to " + fragment.getClass());
			((DialogResultListener)fragment).onNeutralClick(dialogId, args);
		}
	}

	@Override
	public void onCancelled(int dialogId, Bundle args) {
		// propagate callback to internal fragment
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
		if (fragment!=null) {
			AppLog.logDebug("Propagating dialog cancel to " + fragment.getClass());
			((DialogResultListener)fragment).onCancelled(dialogId, args);
		}
	}

	/**
	 * Does nothing when no geolocation callback is pending. Otherwise it passes the domain, the
	 * decision and the retain flag from the dialog arguments, then removes the location prompt.
	 */
	private void respondLocationPermission(boolean value, Bundle args) {
		if(geoCallback != null) {
			boolean retain = args.getBoolean("RETAIN");
			String domain = args.getString("DOMAIN");
			geoCallback.invoke(domain, value, retain);
			AppLog.logDebug("Location access to " + domain + " - " +
					(value ? "granted" : "denied"));
			removeChildFragment(pendingLocation);
		}
	}
	
	/**
	 * A boolean resource chooses between the search fallback and URLUtil.guessUrl for text that is
	 * not a URL.
	 */
	private boolean isSearchFallbackEnabled() {
		return WSApplication.getInstance().getResources().getBoolean(R.bool.browser_fallback_wss_search);
	}
}
