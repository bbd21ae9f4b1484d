package com.gardalio.mobile.android.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *  defines a dom element in a form
 */
public class ElementBinding implements Serializable {

	/**
	 * Fields are public and bound by their serialized names; both stay null when the JSON omits
	 * them.
	 */
	@SerializedName("ElementValue") public String elementValue; // Element value | ie 'click'
	@SerializedName("ElementXPath")	public String elementXPath; // Element Path | ie 'body/div[2]/table/td[2]/etc.'
			
	public String getElementValue() {
		return elementValue;
	}
	
	public String getElementXPath() {
		return elementXPath;
	}
		
}
