package com.gardalio.mobile.android.database;

import java.util.Date;

/**
 * Class to hold activation data. This is both used as the data model, and
 * the items to store in the local db.
 */
public class ActivationData extends DataObject {

	/**
	 * Fixed so Java serialization of stored objects stays compatible across builds.
	 */
	private static final long serialVersionUID = 5739730046559332051L;
	
	private String _tokenGuid;
	private String _cookieId;
	private Date _dateActivated;
	
	/**
	 * Fields are stored as given; null values are not rejected.
	 */
	public ActivationData(Date dateActivated, String tokenGuid, String cookieId) {
		_tokenGuid = tokenGuid;
		_cookieId = cookieId;
		_dateActivated = dateActivated;
	}
	
	public Date getDateActivated() { return _dateActivated; }
	public String getTokenGuid() { return _tokenGuid; }
	public String getCookieId() { return _cookieId; }

}
