/*
 * Runs one HTTP request off the UI thread through ServiceClient and hands the parsed response to a
 * listener. Callers set the listener, an optional progress message and an optional request body
 * before executing, and pass the URL as the first execute parameter. onPreExecute shows a progress
 * dialog when a message is set. doInBackground chooses GET or POST by whether a body is set.
 * onPostExecute dismisses the dialog and notifies the listener.
 */
package com.gardalio.mobile.android.service;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.interfaces.ResponseListener;
import com.gardalio.mobile.android.util.BackgroundTask;

/**
 * Asynchronous task that represents a single outstanding service call
 *
 * @param <TServiceResponse>  –  The type of the response from the server
 */
public class ServiceRequestTask<TServiceResponse> extends BackgroundTask<String, Void, TServiceResponse> {

    private Activity activity;
    private TServiceResponse result;
    private final Class<TServiceResponse> responseClass;
    private ResponseListener<TServiceResponse> listener; 
    private String progressMessage;
    private String requestBody;
    
    public void setListener(ResponseListener<TServiceResponse> listener) {
            this.listener = listener;
    }
    public void setProgressMessage(String progressMessage) {
            this.progressMessage = progressMessage;
    }
    public void setRequestBody(String body) {
        this.requestBody = body;
    }

    public ServiceRequestTask(Activity activity, Class<TServiceResponse> responseClass) {
        this.activity = activity;
        this.responseClass = responseClass;
    }

    @Override
    protected void onPreExecute(){
            if(this.progressMessage != null)
            {
                    // The cast requires the activity to be a SherlockFragmentActivity whenever a
                    // progress message is set.
                    DialogHelper.showProgress((SherlockFragmentActivity) this.activity, this.progressMessage);
            }
    }
    
    @Override
    protected TServiceResponse doInBackground(String... params) {
            try
            {
                    ServiceClient<TServiceResponse> client = new ServiceClient<TServiceResponse>(params[0], this.responseClass);
                    if (requestBody == null) {
                        result = client.execute();
                    } else { // requestBody != null, tell client execute to do a post request. 
                        result = client.execute(requestBody);
                    }
            }
            catch (Exception e)
            {
                    // Any failure, including a missing URL parameter, leaves the listener with a
                    // null result rather than an exception.
                    e.printStackTrace();
                    result = null;
            } finally {
                // Clearing the body in finally means a reused task sends GET unless setRequestBody
                // is called again.
                requestBody = null;
            }
            return result;
    }

    @Override
    protected void onPostExecute(final TServiceResponse result){
            if(this.progressMessage != null)
            {
                    DialogHelper.dismissProgress((SherlockFragmentActivity) this.activity);
            }
            if(this.listener != null)
            {
                    // Passes the result field stored by doInBackground; it is null when the
                    // request or parsing failed.
                    this.listener.onResponse(this.result);
            }
    }
}
