package com.gardalio.mobile.android.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One login field of a form section as the sign-on service sends it: its input type, its XPath
 * and the value at that XPath. All three stay null when the JSON omits them.
 */
public class LoginElementRecord implements Serializable {

	@SerializedName("InputType") private String inputType;	// Input type | ie 'text', 'password'
	@SerializedName("XPath") private String xPath;			// Element Path | ie 'body/div[2]/form/input[1]'
	@SerializedName("XPathValue") private String xPathValue;	// Value at that path

	public String getInputType() {
		return inputType;
	}

	public String getXPath() {
		return xPath;
	}

	public String getXPathValue() {
		return xPathValue;
	}
}
