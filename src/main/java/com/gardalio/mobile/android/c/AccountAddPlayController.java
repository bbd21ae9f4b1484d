/*
 * Drives adding or replaying a site login inside a WSSWebView. loadUrl must be called first: it
 * stores the view, activity, key and category, builds secure data from the site info, resets
 * RecordingSession to page 0, and registers this object on the web client. Each finished page then
 * reaches onPageEvent, which records or plays back through RecordingSession depending on the
 * session status. For financial sites, accept turns redirect links into a sign-on request. The
 * response then goes through an optional DNS-based IP check to checkIpAndLoad.
 */
package com.gardalio.mobile.android.c;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import com.gardalio.mobile.android.activity.WSActivity;
import com.gardalio.mobile.android.bizdata.AccountManager;
import com.gardalio.mobile.android.bizdata.AccountSecureData;
import com.gardalio.mobile.android.bizdata.CategoryType;
import com.gardalio.mobile.android.browser.InjectableWebViewClient;
import com.gardalio.mobile.android.browser.PageFinishedEvent;
import com.gardalio.mobile.android.browser.PageLoadEvent;
import com.gardalio.mobile.android.browser.RecordingSession;
import com.gardalio.mobile.android.browser.UrlLoadingEvent;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.interfaces.BrowserController;
import com.gardalio.mobile.android.interfaces.Filter;
import com.gardalio.mobile.android.interfaces.PageEventListener;
import com.gardalio.mobile.android.interfaces.ResourceCallback;
import com.gardalio.mobile.android.interfaces.ResponseListener;
import com.gardalio.mobile.android.models.AccountsAddPlayStatus;
import com.gardalio.mobile.android.service.ServiceResponse;
import com.gardalio.mobile.android.service.SignOnRequester;
import com.gardalio.mobile.android.service.SignOnSite;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.BackgroundTask;
import com.gardalio.mobile.android.util.DnsLookupTask;
import com.gardalio.mobile.android.util.IpRangeChecker;
import com.gardalio.mobile.android.scripts.ScriptInjector;
import com.gardalio.ui.view.WSSWebView;

public class AccountAddPlayController implements BrowserController , PageEventListener, ResourceCallback ,ResponseListener<ServiceResponse>,Filter
{
    String  accKey;

    WebView webView;
    WSActivity activity;
    CategoryType categoryType;

    AccountSecureData secureData;
    /**
     * The counter is static, so it is shared by every controller. It starts at 0, the first
     * final-page playback only raises it to 1, and every later one shows the rate dialog.
     */
    private static int pageCounter = 0;

    //Webclient related stuff.
    private InjectableWebViewClient webClient = null;
    
    /** Site information passed in at init. */
    private SignOnSite siteInfo = null;


    @Override
    public void onPageEvent(PageLoadEvent pageFinished)
    {
        AppLog.logInfo("AccountsAddPlayController", "onFinalPageFinished");
        AppLog.logInfo("onFinalPageFinished SignOn", pageFinished.getUrl());
        // Pages whose URL contains "loginhub" are skipped for both recording and playback.
        if(!pageFinished.getUrl().contains("loginhub"))
        {
            if (RecordingSession.getAccountsAddPlayStatus() == AccountsAddPlayStatus.RECORDING)
            {
                RecordingSession.finishedPageEvent = pageFinished;
                RecordingSession.setAccKey(accKey);
                // Record mode is on for OTHER sites or when there is no non-trivial site data. In
                // that mode every page is recorded.
                boolean recordMode = (categoryType == CategoryType.OTHER || secureData == null || secureData.isTrivial());
                // Outside record mode only the known login pages are recorded. With 2 login pages,
                // pages 0 and 1 give -2 and -1 and are recorded, while page 2 gives 0 and is
                // skipped.
                boolean recordPage = (recordMode) ? true : (RecordingSession.getCurrentPage() - secureData.getLoginPagesCount()) < 0;

                // Page 0 always keeps values. Later pages keep them only in record mode.
                boolean keepValues = true;
                if(RecordingSession.getCurrentPage() != 0)
                    keepValues = recordMode;

                if(recordPage)
                {
                    RecordingSession.mAccType = categoryType;
                    RecordingSession.recordLoginElements(recordMode, keepValues);
                }
                else
                {
                    // current page is beyond the known login pages
                    AppLog.logInfo("Skipping over extra pages count");
                }
            }
            else if (RecordingSession.getAccountsAddPlayStatus() == AccountsAddPlayStatus.PLAYBACK)
            {
                // start is true only for page 0. It is read before the session fields are updated.
                boolean start = (RecordingSession.getCurrentPage() == 0);

                // PlaybackRunnable reads finishedPageEvent from RecordingSession, so it is set
                // before playback begins.
                RecordingSession.finishedPageEvent = pageFinished;
                RecordingSession.mAccType = categoryType;
                RecordingSession.setAccKey(accKey);
                RecordingSession.mSiteInfoResponseObject = siteInfo;

                RecordingSession.playBackLoginElements(start);

                AccountSecureData data = AccountManager.getInstance().getAccount(accKey);

                // This detects the last login page. With 3 login pages, page 2 gives 2 + 1 == 3.
                if (RecordingSession.getCurrentPage() + 1 == data.getLoginPagesCount())
                {
                    if (pageCounter < 1)
                    {
                        pageCounter++;
                    }
                    else
                    {
                        activity.showRateDialog();
                    }
                    // The IP checker is reset after each final page, whether or not the dialog was
                    // shown.
                    IpRangeChecker.reset();
                }
            }
        }
    }

    @Override
    public void onResource(PageFinishedEvent finishedEvent)
    {
        AppLog.logInfo("AccountsAddPlayController", "onReadyToInjectJS");
        // Keeps the WebView of the latest injected page, so checkIpAndLoad loads into that view.
        webView = finishedEvent.getWebView();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void loadUrl(WSSWebView view, WSActivity act,String key, CategoryType type, InjectableWebViewClient client, SignOnSite siteInfo)
    {
        AppLog.logInfo("AccountsAddPlayController", "initBrowserAddAccountActivity");
        
        this.webView = view;
        this.activity = act;
        this.accKey = key;
        this.categoryType = type;
        // JavaScript must be on because recording and playback run as javascript: URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        
        this.siteInfo = siteInfo;
        
        // Without site info, secureData stays null, which puts onPageEvent in record mode.
        if (siteInfo != null)
        {
            secureData = new AccountSecureData(siteInfo);
            if (type == CategoryType.PARTNER)
            {
                secureData.setCategoryType(CategoryType.PARTNER);
            }
        }
        else
        {
            secureData = null;
        }
        
        // Page tracking restarts at 0 on each load, so the first finished page counts as the
        // start.
        RecordingSession.mCurrentPage = 0;
        RecordingSession.setAccountSecureData(secureData);

        // A new client gets the scripts through injectScript. A client passed in gets them through
        // injectScriptAtEnd.
        if (client == null)
        {
            webClient = new InjectableWebViewClient();
            ScriptInjector.injectScript(activity,webClient);
        }
        else
        {
            webClient = client;
            ScriptInjector.injectScriptAtEnd(activity, webClient);
        }


        //Set the webview with this addacc client
        view.setWSSWebViewClient(webClient);
        // Registers this object for resource-ready callbacks (onResource), finished pages
        // (onPageEvent) and URL overrides (accept).
        webClient.getWebViewInjector().addResourceCallback(this);

        webClient.addPageFinishedListener(this);
        webClient.setShouldOverrideUrlListener(this);
    }

    @Override
    public boolean accept(UrlLoadingEvent urlLoadingEvent)
    {
        // Returning true makes the client swallow the navigation. Only FINANCIAL sites are ever
        // intercepted.
        boolean swallowCall = false;
        AppLog.logInfo("AccountsAddPlayController","onShouldOverrideUrlLoading ");
        if (categoryType == CategoryType.FINANCIAL)
        {
            // Redirect links to the sign-on portal or login hub are turned into a sign-on request
            // for the redirect target.
            if (urlLoadingEvent.getUrl().contains("redirect=") && (urlLoadingEvent.getUrl().contains("signonportal.example") || urlLoadingEvent.getUrl().contains("loginhub.example")))
            {
                String progressMessage = "";
                String url = urlLoadingEvent.getUrl();

                // The target runs from just after "redirect=" to the next "&" or to the end. For
                // example, "x?redirect=abc&y=1" and "x?redirect=abc" both give "abc".
                int pos1 = url.indexOf("redirect=");
                int pos2 = url.indexOf("&", pos1);
                if (pos2 < 0 || pos2 >= url.length())
                {
                    pos2 = url.length();
                }

                String address = url.substring(pos1 + "redirect=".length(), pos2);

                if (address != null)
                {
                    // redirectUrl is kept so that onResponse and checkIpAndLoad can report
                    // failures against it.
                    redirectUrl = address;
                    SignOnRequester.submitSignOnRequest(address, activity, this, progressMessage);
                    swallowCall = true;
                }
            }
            else if (urlLoadingEvent.getUrl().contains("cgps:onPageSubmitted:"))
            {
                String[] vals = urlLoadingEvent.getUrl().split(":", 3);
                String url = "";
                if (vals.length > 2)
                {
                    url = vals[2];
                }
                // A submit reported by the page script is handled like a finished page, so it goes
                // through the same record or playback path.
                onPageEvent(new PageLoadEvent(urlLoadingEvent.getSource(), urlLoadingEvent.getWebView(), url));
                swallowCall = true;
            }
        }
        
        return swallowCall;
    }

    private String redirectUrl;
    @Override
    public void onResponse(ServiceResponse respObject)
    {
        // The response must carry a SignOnSite. If it does not, a TN failure is reported with the
        // saved redirect URL.
        if(respObject != null && respObject.getResponseObject(SignOnSite.class) != null)
        {
            SignOnSite siteData = respObject.getResponseObject(SignOnSite.class);
            secureData = new AccountSecureData(siteData);
            // A PARTNER category is forced onto the new data. Any other category is replaced by
            // the one the site data carries.
            if(categoryType == CategoryType.PARTNER)
            {
                secureData.setCategoryType(CategoryType.PARTNER);
            }
            else
            {
                categoryType = secureData.getCategoryType();
            }

            RecordingSession.setAccountSecureData(secureData);

            final String ip = secureData.getGoodIPs();
            final String url = siteData.signOnUri;

            // With a good-IP list, the sign-on host is first resolved in the background, and
            // IpCheckCallback then continues to checkIpAndLoad. With no list, the page loads
            // directly.
            if (ip != null) {
                //Check Network as well
                try {
                    DialogHelper.showProgress(activity,"");
                    IpCheckCallback callback = new IpCheckCallback(this,ip,siteData);
                    new DnsLookupTask(callback).executeOnExecutor(BackgroundTask.executor, new String[]{url});
                }
                catch(Exception e)
                {
                    // A failure to start the lookup is only logged, and no page is loaded.
                    AppLog.logError("Error getting ip");
                }
            }
            else
            {
                /* Conditional load */
                checkIpAndLoad(ip, siteData);
            }
        }
        else
        {
            AppLog.logInfo("TN site data fail");
            activity.reportTnFailure(redirectUrl);
        }
        AppLog.logInfo("The Data Returns " );
    }

    /**
     * Package-private so that IpCheckCallback can call it after DNS resolution. A non-null IP list
     * blocks the load unless the resolved address is listed, while a null list always loads. The
     * checker is reset afterwards in both cases.
     */
    final void checkIpAndLoad(String ip, SignOnSite siteData)
    {
        if (ip != null && !IpRangeChecker.isIpListed(ip))
        {
            AppLog.logInfo("IP Not found", IpRangeChecker.getAddress());
            activity.reportIpFailure(redirectUrl, IpRangeChecker.getAddress());
        }
        else
        {
            // Loading is skipped if the view has been destroyed.
            if (!WSSWebView.isViewDestroyed(webView))
            {
                webView.loadUrl(siteData.signOnUri);
            }
        }
        IpRangeChecker.reset();
    }

    @Override
    public void reload()
    {
        // Only unregisters the page-finished listener, so onPageEvent stops receiving pages. The
        // page itself is not reloaded.
        webClient.removePageFinishedListener(this);
    }

    @Override
    public void setCategory(CategoryType category)
    {
        this.categoryType = category;
    }
}
