package com.gardalio.mobile.android.database;

import java.util.Date;

/**
* Class to hold RSA key data. This is both used as the data model, and
* the items to store in the local db.
*/
public class RsaKeyData extends DataObject{
	
	/**
	 * Fixed so stored RSA key objects stay serialization compatible.
	 */
	private static final long serialVersionUID = -7351186455293868720L;
	
	private byte[] rsaKey;
	private Date dateCreated;
	
	/**
	 * The array is stored by reference, so later changes by the caller show up here.
	 */
	public RsaKeyData(byte[] rsaKey, Date dateCreated) {
		this.rsaKey = rsaKey;
		this.dateCreated = dateCreated;
	}
	
	public byte[] getRsaKey() {
		return rsaKey;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

}
