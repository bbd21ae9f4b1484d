package com.gardalio.mobile.android.database;

import com.google.gson.annotations.SerializedName;
import com.gardalio.mobile.android.bizdata.DataType;

import java.util.Date;

/**
* Class to hold token guid data. This is both used as the data model, and
* the items to store in the local db.
*/
public class TokenGuidData extends DataObject{
	
	private static final long serialVersionUID = 8546195690982422955L;
	
	/**
	 * Explicit JSON names keep the stored format fixed even if the fields are renamed.
	 */
	@SerializedName("strGuid")
	private String strGuid;
	
	@SerializedName("dateCreated")
	private Date dateCreated;
	
	public TokenGuidData(Date dateCreated, String strGuid) {
		this.dateCreated = dateCreated;
		this.strGuid = strGuid;
		// Typed OTHER so it is stored in DataTable.
		setType(DataType.OTHER);
	}
	
	public String getGuidString() {
		return strGuid;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

}
