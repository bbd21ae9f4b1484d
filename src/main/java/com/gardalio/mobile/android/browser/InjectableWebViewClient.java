/*
 * Injects a stored JavaScript string into pages after they finish loading, and passes page, error
 * and SSL events on to registered listeners. The script is built with setInjectedScript,
 * loadScript or the append methods before pages load. onPageStarted sets pageState to
 * stateStarted. onPageLoaded runs the script only while that state holds or a multi-page login is
 * being recorded, then notifies page-finished listeners and the WebLoader and moves to
 * stateFinished. shouldOverrideUrl sends store links to StoreLauncher and passes other non-partner
 * URLs to the optional Filter. SSL errors go either to error listeners or to a stop/continue
 * dialog whose answer comes back through SslWarningHandler.
 */
package com.gardalio.mobile.android.browser;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.FragmentActivity;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.dependencyinjection.InjectorHolder;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.interfaces.ErrorListener;
import com.gardalio.mobile.android.interfaces.Filter;
import com.gardalio.mobile.android.interfaces.PageEventListener;
import com.gardalio.mobile.android.interfaces.PageLoadListener;
import com.gardalio.mobile.android.interfaces.WebLoader;
import com.gardalio.mobile.android.market.StoreLauncher;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.DeviceUtils;
import com.gardalio.ui.view.WSSWebView;
import com.gardalio.ui.view.WSSWebViewClient;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@SuppressLint("InlinedApi")
public class InjectableWebViewClient extends WSSWebViewClient {

	/**
	 * Starts empty so the append methods can concat onto it before any load call; onPageLoaded
	 * runs whatever it holds as a javascript: URL.
	 */
	private String injectedScript = "";
	/**
	 * Called in registration order each time onPageLoaded injects; a Vector keeps duplicates, so a
	 * listener added twice is called twice.
	 */
	private Vector<PageEventListener> pageFinishedListeners;
	/**
	 * Notified by onReceivedError for each network error and by onReceivedSslError for SSL errors
	 * on matching hosts.
	 */
	private Vector<ErrorListener> errorListeners;
	private Filter shouldOverrideListener;
	/**
	 * Obtained from the dependency injector in the no-arg constructor; every other constructor
	 * chains to it, so this is set once construction ends.
	 */
	private WebLoader injector;
	private PageLoadListener pageStartedListener;
	
	/**
	 * Last URL seen by shouldOverrideUrl or onPageStarted, cleared in onPageLoaded; getSslErrorUrl
	 * falls back to it when the SSL error's own URL can't be read.
	 */
	private String currentUrl;
	
	/**
	 * True when the last URL given to shouldOverrideUrl has the same host as the safe-search URL
	 * built by DeviceUtils; such URLs are never handed to the Filter.
	 */
	boolean isPartnerHost;

	public void setInjectedScript(String script) {
		injectedScript = script;
	}
	
	/**
	 * Replaces the script with the whole stream, decoded with the platform default charset, and
	 * closes the stream; a read error leaves the script empty.
	 */
	public void loadScript(InputStream stream)
	{
		try {
			byte[] buffer = ByteStreams.toByteArray(stream);
			stream.close();
			injectedScript = new String (buffer);
		} 
		catch (IOException oe)
		{
			oe.printStackTrace();
			injectedScript = "";
		}
	}
	
	public void appendScript (String scriptDelta)
	{
		injectedScript = injectedScript.concat(scriptDelta);
	}
	
	/**
	 * Like loadScript but appends to the current script; on a read error the existing script is
	 * kept as it was.
	 */
	public void appendScriptFromStream (InputStream stream)
	{
		try {
			byte[] buffer = ByteStreams.toByteArray(stream);
			stream.close();
			injectedScript = injectedScript.concat(new String (buffer));
		} 
		catch (IOException oe)
		{
		}
	}
	
	
	
	/**
	 * The no-arg constructor runs first, so the listener lists and injector exist before the
	 * script is read.
	 */
	public InjectableWebViewClient (InputStream stream)
	{
		this();
		loadScript (stream);
	}
	
	public InjectableWebViewClient (InputStream stream, WebView view)
	{
		this(stream);
		// injector was already set by the no-arg constructor through this(stream), so it can take
		// the view here.
		injector.attachWebView(view);
	}
	
	public InjectableWebViewClient() {
		super();
		pageFinishedListeners = new Vector<PageEventListener>();
		errorListeners = new Vector<ErrorListener>();
		shouldOverrideListener = null;
		injector = InjectorHolder.getInjector().getInstance(WebLoader.class);
	}

	/**
	 * A null listener is accepted and only logged; shouldOverrideUrl then returns false for
	 * non-partner URLs.
	 */
	public void setShouldOverrideUrlListener(Filter listener) {
		AppLog.logDebug("Injectable","Entered setShouldOverrideUrlListener");
		if (listener == null)
			AppLog.logDebug("Injectable","setShouldOverrideUrlListener with listener = null!!!");
		this.shouldOverrideListener = listener;
	}

	public void addPageFinishedListener(PageEventListener listener) {
		pageFinishedListeners.add (listener);
	}
	
	public void removePageFinishedListener(PageEventListener listener) {
		pageFinishedListeners.remove(listener);
	}

	/**
	 * Values stored in pageState. onPageLoaded injects only from stateStarted, so stateFinished
	 * and stateError block reinjection until the next start, except during a multi-page login.
	 */
	public final int stateStarted = 1;
	public final int stateLoading = 2;
	public final int stateFinished = 3;
	public final int stateError = 4;
	public int pageState;

	@Override
	public boolean shouldOverrideUrl(WSSWebView view, String url) {
		AppLog.logDebug("Injectable","Entering shouldOverrideUrlLoading");
		AppLog.logDebug("Injectable","shouldOverrideUrlLoading after call to 'super'.");

		// Store links are launched and consumed before currentUrl or pageState change.
		if (StoreLauncher.launchIfStoreUrl(view.getContext(), url)) return true; 
		
		currentUrl = url;
		try {
			Uri uri = Uri.parse(url);
			isPartnerHost = false;
			
			if ((uri != null) && (uri.getHost() != null)) {
				String baseDomain = Uri.parse(DeviceUtils.buildSafeSearchUrl(false)).getHost();
				isPartnerHost = uri.getHost().equals(baseDomain);
			}
		}
		catch (Exception ex) {
			AppLog.logDebug("Error", ex);
			isPartnerHost = false;
		}

		if (!isPartnerHost) {
			// Only on API levels 11 through 18 does an overridden non-partner navigation re-arm
			// injection here; on other levels only onPageStarted does.
			if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
				pageState = stateStarted;
			}
			if (this.shouldOverrideListener != null) {
				AppLog.logError("Injectable","shouldOverrideUrlLoading calls listener because isPartnerHost is false");
				// The Filter's result is returned unchanged: true keeps the web view from loading
				// the URL.
				return shouldOverrideListener.accept(new UrlLoadingEvent(this, view, url));
			}
			else {
				AppLog.logError("Injectable","shouldOverrideUrlLoading returns false because listener is null ");
				return false; 
			}
		}
		
        return false;
    }

	@Override
	public void onLoaded() {
	}
	
	@Override
	public void onFieldsCount(int fieldsCount) {
	}

	/**
	 * Runs the script, then the page-finished listeners, then the WebLoader, all with the same
	 * view and url. The listener count is read before the script runs, so a listener added during
	 * the loop is not called this time.
	 */
	@Override
	public void onPageLoaded(WSSWebView view, String url) {
		AppLog.logDebug ("Injectable", "entering onPageFinished for url = " + url);

		currentUrl = null;
		// inject the script once per started page, or on every page of a multi-page login
		if ((pageState == stateStarted) ||
			(RecordingSession.secureData != null && RecordingSession.secureData.getLoginPagesCount() >= 2)
			) {
			int size = pageFinishedListeners.size();
			
			AppLog.logDebug ("Injectable", "onPageFinished about to load our javascript file.");
			// Passing the script as a javascript: URL makes it run in the context of the page that
			// just loaded.
			view.loadUrl("javascript:"+injectedScript);
			
			for (int i=0; i < size; ++i)
				pageFinishedListeners.get(i).onPageEvent(new PageLoadEvent (this, view, url));
			
			injector.notifyPageFinished(new PageFinishedEvent (this, view, url));
			// stateFinished stops a second finish callback for the same page from injecting again,
			// unless a multi-page login is being recorded.
			pageState = stateFinished;
		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		AppLog.logDebug ("Injectable", "entering onPageStarted for url = " + url);
		super.onPageStarted(view, url, favicon);
		currentUrl = url;
		// Arms injection for the matching onPageLoaded.
		pageState = stateStarted;
		if(pageStartedListener != null){
			pageStartedListener.onPageLoaded(view, url);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		AppLog.logError ("Injectable", "onReceivedError with failingUrl = " + failingUrl);
		AppLog.logError ("Injectable", "onReceivedError with description = " + description);
		AppLog.logError ("Injectable", "entering onReceivedError with errorCode = " + errorCode);
		
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		int size = errorListeners.size();
		
		for (int i=0; i < size; ++i)
			errorListeners.get(i).onErrorReceived(new PageErrorEvent (this, view, errorCode, description, failingUrl));
		
		// stateError keeps onPageLoaded from injecting into this page unless a multi-page login is
		// active.
		this.pageState = this.stateError;
	}
	
	/**
	 * If the reflective call fails for any reason, including a null result whose toString throws
	 * inside the try, the URL last kept in currentUrl is used instead, and that may itself be
	 * null.
	 */
	private String getSslErrorUrl (SslError sslError)
	{
		String errorUrl = null;

		// SslError.getUrl is looked up by reflection
		Method method;
		try {
			method = SslError.class.getMethod("getUrl");
			if (method != null) {
    			errorUrl = method.invoke(sslError).toString();
			}
		} catch (Exception e) {
			AppLog.logError("Error getUrl for Ssl check : " + e.getMessage());
		}
	
		if (errorUrl == null)
			errorUrl = currentUrl;

		return errorUrl;
	}
	
	/**
	 * Primary SSL error codes that get a user-visible outcome; getSslErrorMessage has text for
	 * each of these four.
	 */
	static List<Integer> sslErrorCodes = new ArrayList<Integer>();
	static
	{
		sslErrorCodes.add(SslError.SSL_EXPIRED);
		sslErrorCodes.add(SslError.SSL_IDMISMATCH);
		sslErrorCodes.add(SslError.SSL_INVALID);
		sslErrorCodes.add(SslError.SSL_UNTRUSTED);
	}
	
	/**
	 * For a listed error code with a known URL, hosts containing one fixed domain are cancelled
	 * and reported to error listeners with error code 0 and the message text. Other hosts get a
	 * warning dialog, and the load stays pending until the user answers. Every other case is
	 * cancelled at once.
	 */
	@Override
	public void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
	
		String host = getSslErrorUrl(error);
		
		// only the listed error codes are handled; any other error cancels the load
		if ((error != null)	&& (sslErrorCodes.contains(error.getPrimaryError())) && (host != null))
		{
			Uri url = Uri.parse(host);
	    	if (url.getHost().contains("comcast.net")) {

	    		// The load is cancelled before the listeners run, so they see an already stopped
	    		// load.
	    		handler.cancel();

	    		int size = errorListeners.size();
	    		
	    		for (int i=0; i < size; ++i)
	    			errorListeners.get(i).onSSLErrorReceived(new PageErrorEvent (this, view, 0, getSslErrorMessage(error.getPrimaryError()), host));
	    		
	    		this.pageState = this.stateError;
	    	}
	    	else
	    		showSecurityWarning(view, handler, error.getPrimaryError());
		}
		else
			handler.cancel();
	}

	/**
	 * Hands the SslErrorHandler to the dialog through a Messenger, so the user's choice reaches
	 * SslWarningHandler. The view's context must be a FragmentActivity, or the cast throws.
	 */
	@SuppressLint("HandlerLeak")
	private void showSecurityWarning(WebView view, SslErrorHandler handler, int id) {

		Bundle bundle = new Bundle();
		bundle.putParcelable("messenger", new Messenger(new SslWarningHandler(this, handler)));
		
		DialogHelper.showMessageWithBundle((FragmentActivity) view.getContext(),
				view.getContext().getString(R.string.security_warning),
				view.getContext().getString(R.string.security_warning_message) + " " + getSslErrorMessage(id),
				R.string.button_stop, R.string.button_continue, 0,
				R.drawable.ic_dialog_alert_holo_light, false,
				3016, bundle);
	}

	
	public WebLoader getWebViewInjector ()
	{
		return injector;
	}

	/**
	 * Maps the four listed primary error codes to fixed English text and any other code to an
	 * empty string, which leaves the dialog message ending in a space.
	 */
	static String getSslErrorMessage (int id) {
		
		String errorMessage;
		
    	switch (id)
    	{
    		case SslError.SSL_EXPIRED:
    			errorMessage = "The certificate has expired";
    			break;

    		case SslError.SSL_IDMISMATCH:
    			errorMessage = "Hostname mismatch";
    			break;

    		case SslError.SSL_UNTRUSTED:
    			errorMessage = "The certificate authority is not trusted";
    			break;
    			
    		case SslError.SSL_INVALID:
    			errorMessage = "A generic error occurred";
    			break;
    		default:
    			errorMessage = "";
    			break;
    	}
    	
    	return errorMessage;
	}
}
