package com.gardalio.mobile.android.database;

import com.gardalio.mobile.android.bizdata.DataType;

import java.util.Date;

/**
* Class to hold Vault Key Test data. This is both used as the data model, and
* the items to store in the local db.
*/
public class VaultKeyTestData extends DataObject {
	
	private static final long serialVersionUID = 6807245190703534453L;
	
	private byte[] encryptedBytes;
	private byte[] salt;
	private byte[] iv;
	private Date dateCreated;
	
	/**
	 * The arrays are stored by reference. Typed OTHER, so it is stored in DataTable next to the
	 * vault key.
	 */
	public VaultKeyTestData(Date dateCreated, byte[] encryptedBytes, byte[] salt, byte[] iv) {
		this.dateCreated = dateCreated;
		this.encryptedBytes = encryptedBytes;
		this.salt = salt;
		this.iv = iv;
		
		setType(DataType.OTHER);
	}
	
	public byte[] getEncryptedBytes() {
		return encryptedBytes;
	}

	public Date getDateCreated() {
		return dateCreated;
	}
	
	public byte[] getIv() {
		return iv;
	}
	
	public byte[] getSalt() {
		return salt;
	}

}
