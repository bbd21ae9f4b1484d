package com.gardalio.mobile.android.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class holds an array that represents an entire section of a login form
 */
public class FormSection implements Serializable {

	/**
	 * Gson maps these fields by the serialized names, so renaming a JSON key means changing the
	 * annotation, not the field name; infos starts empty when the key is absent.
	 */
	@SerializedName("Infos") private List<LoginElementRecord> infos 		   = new ArrayList<LoginElementRecord>(); /** list of DOM element values that are part of the form**/
	/**
	 * Defaults to false when the JSON omits it, so a missing flag reads as a required section.
	 */
	@SerializedName("Optional") private boolean optional;						  									  /** whether form section is optional or required **/
	@SerializedName("SubmitFormInfo") private ElementBinding submitFormInfo;									  /** submit form element (button to submit the form) **/

	/**
	 * The list is returned as is, so callers that modify it change this section's state.
	 */
	public boolean isOptional() {return optional;}
	public ElementBinding getSubmitFormInfo() {return submitFormInfo;} 							
	public List<LoginElementRecord> getInfos() {return this.infos;}

}
