/*
 * Holds the numeric error code that Gson reads from a response's "Code" field.
 */
package com.gardalio.mobile.android.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceError implements Serializable {

	@SerializedName("Code") private int code;

	public int getCode() {
		return code;
	}
}
