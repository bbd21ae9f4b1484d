package com.gardalio.mobile.android.service;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.gardalio.mobile.android.util.GsonProvider;

import java.io.Serializable;

/**
 * This is the base class to use for all service responses, it provides mechanisms to gain access to error and response object contents.
 * 
 */

public class ServiceResponse implements Serializable {
    @SerializedName("Error") ServiceError error; // will be null if no error.
    @SerializedName("ResponseObject") Object responseObject; 

    public ServiceError getError() {
        return error;
    }
    
    /**
     * Asking for String returns the raw object's toString; other types are converted only from a
     * Gson map, else null. A missing ResponseObject throws on the String path.
     */
    public <T> T getResponseObject(Class<T> responseType) {
        T retObj = null;
        if( responseType.equals(String.class)) {
            retObj = (T)responseObject.toString();
        } else {
            if (responseObject instanceof LinkedTreeMap<?, ?>) {
               retObj = convertMap((LinkedTreeMap<?,?>)responseObject, responseType);
            } 
        }
        return retObj;
    }
    
    /**
     * Does nothing here; subclasses can override it to keep the raw JSON text.
     */
    public void setRawResponse(String raw) {}

    // convert map.
    private <T> T convertMap(LinkedTreeMap<?, ?> linkedTreeObject, Class<T> responseType) {
        T result = null;
        Gson gson = GsonProvider.getGson();
        String json = gson.toJson(linkedTreeObject);
        if (json != null) {
            result = gson.fromJson(json, responseType);
            if (result != null) {
                return result;
            } else { // result is null
                return null;
            }
        } else {
            return null;
        }
    }
}
