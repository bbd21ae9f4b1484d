package com.gardalio.mobile.android.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the sso site information and site form details
 */

public class SignOnSite implements Serializable {

	@SerializedName("DisplayName") public String displayName;
	@SerializedName("IsTrivial") public boolean isTrivial;
	/**
	 * Kept as one string exactly as the server sends it; no parsing happens here.
	 */
	@SerializedName("GoodIPs") public String goodIps;
	@SerializedName("SignOnUri") public String signOnUri;
	@SerializedName("Category") public int category;
	@SerializedName("DatabaseId") public int databaseId;
	/**
	 * Stays an empty list when the JSON has no OptionPages key.
	 */
	@SerializedName("OptionPages") private List<FormSection> optionPages = new ArrayList<FormSection>(); // list of form sections (login, etc.)

	public int getDatabaseId() {return databaseId;}
	public List<FormSection> getOptionPages() {return optionPages;}
}
