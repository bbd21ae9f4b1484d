package com.gardalio.mobile.android.service;

import com.google.gson.JsonSyntaxException;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.GsonProvider;
import com.gardalio.mobile.android.util.HttpRequester;
import com.gardalio.mobile.android.util.RequestException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

/**
 * A generic service client that uses GSON to parse the response into the supplied <b>ResponseT</b> type
 *
 * @param <ResponseT>  –  The type of the response object that the server's JSON response will get serialized into
 */
public class ServiceClient<ResponseT> {

    private boolean cancelled;
    private String url;
    private Object lock = new Object();
    private HttpRequester httpHelper;
    private final Class<ResponseT> responseClass;
    
    public ServiceClient(String url, Class<ResponseT> rClass) {
        setUrl(url);
        responseClass = rClass;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    /**
     * Returns null when the fetch fails or the body is not valid JSON for the response class.
     */
    public ResponseT execute () {
        ResponseT servResponse = null;
        try {
            // Each execute clears the cancel flag, so a client can be run again after a cancel.
            cancelled = false;
            String rawResp = fetchContent(null); // execute using get method.
            servResponse = GsonProvider.getGson().fromJson(rawResp, responseClass);
            // ServiceResponse subclasses also receive the unparsed text.
            if (servResponse instanceof ServiceResponse) {
                ((ServiceResponse)servResponse).setRawResponse(rawResp);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            servResponse = null;
        }       
        return servResponse;
    }
    
    /**
     * Same as execute() but sends body as a POST; a null body here still falls back to GET in
     * fetchContent.
     */
    public ResponseT execute(String body) {
        ResponseT servResponse = null;
        try {
            cancelled = false;
            String rawResp = fetchContent(body); // execute using post method passing in the string representing the post body.
            servResponse = GsonProvider.getGson().fromJson(rawResp, responseClass);
            if (servResponse instanceof ServiceResponse) {
                ((ServiceResponse)servResponse).setRawResponse(rawResp);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            servResponse = null;
        }       
        return servResponse;
    }
        
 // use the supplied helper to make a request to server using supplied body, if null then execute get request. otherwise exec a post request.
    private String fetchContent(String body)
    {
        // Returns the body lines joined without newline characters, or null on cancel, transport
        // error or any status other than 200.
        StringBuffer  doc = new StringBuffer("");
        if(cancelled) 
        {
            return null;
        } else 
        {
            HttpResponse response = null;
            try {
                if (body == null) {
                    response = requestGet(getUrl());
                } else { // null body indicates to request using get else post.
                    response = requestPost(getUrl(), body);
                }
            } catch (RequestException e) {
                e.printStackTrace();
                return null;
            }
            AppLog.logDebug("URL: "+url);
            // -1 marks a missing response or status line; it fails the 200 check below, so both
            // cases return null.
            int statusCode = -1;
            if(response != null && response.getStatusLine() != null) {
                            statusCode = response.getStatusLine().getStatusCode();
            }
            if(statusCode != 200)
            {
                AppLog.logError("HTTP Status code is "+statusCode);
                return null;
            } else 
            {
                BufferedReader reader = null;
                try 
                {
                    reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    String line = reader.readLine();
                    while (line != null) 
                    {
                        doc.append(line);
                        line = reader.readLine();
                        // Cancellation is checked after each line, so a cancelled read returns
                        // null instead of partial content.
                        if(cancelled) return null; 
                    }
                }
                catch (Exception e) 
                {
                    AppLog.logError("http problem", e);
                    return null;
                }
                finally 
                {
                    // Runs on every exit path; it closes the reader and logs, the return value has
                    // already been decided.
                    if(cancelled) AppLog.logDebug("http request cancelled");
                    if(reader != null) try { reader.close(); } catch (IOException e) { }
                }
                return doc.toString(); // request success returning response.
            }  
        }
    }
    
    // use the supplied helper to make HTTP GET request to server. helper is 'locked' until request is complete.
    private HttpResponse requestGet(String url) {
        HttpResponse hr = null;
        try {
            // The helper reference is set and used under the lock so other code holding the lock
            // sees it only while a request is running.
            synchronized (this.lock)
            {
                this.httpHelper = new HttpRequester();
                hr = this.httpHelper.executeGet(url);
            }
            AppLog.logDebug("Raw HTTP Response:", hr);            
        } catch (Exception e) {
            e.printStackTrace();
            hr = null;
        } finally {
            // Clearing in finally means the helper reference never outlives a request, even when
            // it throws.
            synchronized (this.lock)
            {
              this.httpHelper = null;
            }
        }
        return hr;
    }
    
    // same as above but using POST.
    private HttpResponse requestPost(String url, String body) {
        HttpResponse hr = null;
        try {
            synchronized (this.lock)
            {
                this.httpHelper = new HttpRequester();
                hr = this.httpHelper.executePost(url, body);
            }
            AppLog.logDebug("Raw HTTP Response:", hr);            
        } catch (Exception e) {
            e.printStackTrace();
            hr = null;
        } finally {
            synchronized (this.lock)
            {
              this.httpHelper = null;
            }
        }
        return hr;
    }
}
