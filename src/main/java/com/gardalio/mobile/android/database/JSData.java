package com.gardalio.mobile.android.database;

import com.gardalio.mobile.android.bizdata.DataType;

/**
* Class to hold the login script downloaded from the JS cloud and its version.
* This is both used as the data model, and the item to store in the local db
* (under the key "JScriptKey").
*/
public class JSData extends DataObject {

	private static final long serialVersionUID = 3319021774461254310L;

	private String js;
	private String version;

	public JSData() {
		// Typed OTHER so it is stored in DataTable.
		setType(DataType.OTHER);
	}

	public String getJs() {
		return js;
	}

	public void setJs(String js) {
		this.js = js;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
