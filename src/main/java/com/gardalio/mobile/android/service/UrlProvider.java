/*
 * Builds service and site URLs from string resources for the current environment, which starts as
 * production. loadConfig must supply a Context before getConfigString runs, otherwise checkContext
 * throws. getConfigString first asks resolveUrl for a complete URL: sso login gets special
 * handling, three resources are exempt from checks, and the rest must match a plain-http pattern.
 * When that yields null, it prefixes the resource text with a root that getRootUrl picks from the
 * environment and the resource id. getInstance caches the injector-provided ConfigProvider in a
 * static field.
 */
package com.gardalio.mobile.android.service;

import android.content.Context;

import com.aol.mobile.onepoint.R;
import com.google.inject.Singleton;
import com.gardalio.mobile.android.dependencyinjection.InjectorHolder;
import com.gardalio.mobile.android.interfaces.ConfigProvider;

/**
 * Injection gives one shared instance; getInstance also caches it in a static field.
 */
@Singleton
public class UrlProvider implements ConfigProvider
{
	/**
	 * Filled lazily by getInstance from the injector; holds whatever object is bound to
	 * ConfigProvider.
	 */
	private static ConfigProvider instance;
	private Context context;
	/**
	 * fromLabel("PRODUCTION") yields PRODUCTION, and no method in this class reassigns it.
	 */
	private Environment environment = Environment.fromLabel("PRODUCTION");
	
	public UrlProvider ()
	{
	        setUp();
	}
	
	/**
         * retrieve an instance of this class. uses singleton pattern.
         **/
        public static ConfigProvider getInstance()
        {
                // The first call asks the injector; later calls return the cached object.
                if(UrlProvider.instance != null)
                { // return existing instance.
                        return UrlProvider.instance;
                }
                else // create an instance for use.
                {
                        UrlProvider.instance = InjectorHolder.getInjector().getInstance(ConfigProvider.class);
                        return UrlProvider.instance;
                }
        }
        
        @Override
        public void loadConfig(Context appContext) {
            this.context = appContext;
        }
        
        @Override
        public Environment getConfig() {
            return this.environment;
        }
            
	/**
	 * Called from the constructor; its body is empty, so construction has no side effects.
	 */
	private void setUp()
	{
	}
	
	/**
	 * Guards getConfigString, since both resolveUrl and the fallback read resources through the
	 * context.
	 */
	private void checkContext() {
	    if (this.context == null) {
	        throw new NullPointerException("App context must be set");
	    }
	}
	
	@Override
	public String getConfigString(int resourceId, boolean secureRequest)
	{	    
	        checkContext();
		String url = resolveUrl(resourceId, secureRequest);
		// Null means resolveUrl rejected the resource or found it empty; the fallback then treats
		// the resource text as a path appended to a root.
		if(url == null)
		{
	                String urlPart = this.context.getResources().getString(resourceId);
	                if(urlPart != null && urlPart.length() != 0) {
	                    // prepend root url.
	                    String rootUrl = getRootUrl(resourceId, secureRequest);
	                    url = rootUrl + urlPart;
	                } else { // derived resource value is empty, return null.
	                    url = null;
	                }
		}
		return url;
	}
	
	// resolve url by checking for irregular cases.  returns url, response could be null if not found or some regex validation failed.
	private String resolveUrl(int resourceId, boolean secureRequest) {
	    // An empty resource makes this return null, and getConfigString's fallback then finds the
	    // same empty text and also returns null.
	    String url = this.context.getResources().getString(resourceId);
            if(url != null && url.length() != 0) {
                switch(resourceId) {
                    // For the sso login id the resource text itself is discarded, and the
                    // environment picks one of three partner resources instead.
                    case R.string.url_sso_login: {
                        // custom logic for sso login url.
                        if(this.environment == Environment.PRODUCTION) {
                            url = this.context.getResources().getString(R.string.partner_url_wsite_sso_prod_login);
                        } else if (this.environment == Environment.STAGING) {
                            url = this.context.getResources().getString(R.string.partner_url_wsite_sso_stage_login);
                        } else {
                            url = this.context.getResources().getString(R.string.partner_url_wsite_sso_dev_login);
                        }
                        if (secureRequest) {
                            // Replaces every "http:" in the chosen string, so the scheme of the
                            // sso URL changes and the rest is kept.
                            url = url.replace("http:", "https:");
                        }
                        break;
                    }
                    case R.string.partner_url_wsite_static_page : {
                        //no regex to check url against.
                        break;
                    }
                    case R.string.partner_url_js_version_check : {
                        // no regex to check url against.
                        break;
                    }
                    case R.string.partner_url_js_download : {
                        // no regex to validate url
                        break;
                    }
                    default : {
                        // verify url with  "http://[a-zA-Z0-9./_]*"
                        if(!url.matches("http://[a-zA-Z0-9./_]*")) {
                            url = null;
                        }
                    }
                }
            } else { // url string resource not found, return null.
                url = null;
            }
	    return url;
	}
	
	// return the root url, caller must append tail with method operation.
	private String getRootUrl(int resourceId, boolean secureRequest) {
	    String wservRoot = null;
            String wservDataRoot = null;
            String wsiteRoot = null;
            String wtrackRoot = null;
            // set root values for environments.
            switch(this.environment) {
                case DEVELOPMENT : {
                    wservRoot = this.context.getString(R.string.partner_url_wservice_dev_root, true);
                    wservDataRoot = this.context.getString(R.string.partner_url_wservice_dev_data_root, true);
                    wsiteRoot = this.context.getString(R.string.partner_dyn_dev_root, true);
                    wtrackRoot = this.context.getString(R.string.partner_url_dev_tracking_root);
                    break;
                }
                case STAGING : {
                    wservRoot = this.context.getString(R.string.partner_url_wservice_stage_root, true);
                    wservDataRoot = this.context.getString(R.string.partner_url_wservice_stage_data_root, true);
                    wsiteRoot = this.context.getString(R.string.partner_dyn_stage_root, true);
                    wtrackRoot = this.context.getString(R.string.partner_url_stage_tracking_root);   
                    break;
                }
                case PRODUCTION : {
                    wservRoot = this.context.getString(R.string.partner_url_wservice_prod_root, true);
                    wservDataRoot = this.context.getString(R.string.partner_url_wservice_prod_data_root, true);
                    wsiteRoot = this.context.getString(R.string.partner_dyn_prod_root, true);
                    wtrackRoot = this.context.getString(R.string.partner_url_prod_tracking_root);   
                    break;
                }
            }
	    // now select appropriate url root for resource.
            String urlRoot = null;
	    // Maps the resource id to one of the roots. Ids not listed throw
	    // UnsupportedOperationException, so a new endpoint resource must be added here before
	    // getConfigString can prefix it.
	    switch(resourceId) {
	        case R.string.url_wservice_subscription_status: 
	            urlRoot = wservDataRoot; 
	            break;
            case R.string.url_wservice_tracking_logdata:
            case R.string.url_wservice_tracking_heartbeat:
                urlRoot = wtrackRoot;
                break;
	        case R.string.partner_url_services_page:
	            urlRoot = wsiteRoot;
	            break;
	        case R.string.partner_url_wsite_add_financial_account:
	        case R.string.partner_url_wsite_add_other_account:
                case R.string.url_wsite_idg_home:
	        case R.string.url_wservice_tn_get_by_domain:	
	        case R.string.url_wservice_tn_get:
	        case R.string.url_wservice_activation:	
	        case R.string.url_wservice_tn_get_by_dbid:
	        case R.string.url_wservice_tn_get_by_url:
	        case R.string.url_wservice_pin_createpin:
	        case R.string.url_wservice_pin_changepin:
	        case R.string.url_wservice_pin_getkey:
	            urlRoot = wservRoot;
	            break;
	        default :
	            throw new UnsupportedOperationException("urlRootResourceId " + resourceId +" not supported.");
	    }
	    // replace http with https if secure request.
	    if(secureRequest) {
	        // Unlike the sso case, this replaces "http" without the colon, so every occurrence in
	        // the root string is rewritten.
	        urlRoot = urlRoot.replace("http", "https");
	    }
	    return urlRoot;
	}
	
}
