package com.gardalio.mobile.android.database;

import com.gardalio.mobile.android.bizdata.DataType;

import java.util.Date;

/**
* Class to hold Vault Key data. This is both used as the data model, and
* the items to store in the local db.
*/
public class VaultKeyData extends DataObject {
	
	private static final long serialVersionUID = 8980775844143282355L;
	
	private byte[] encryptedBytes;
	private byte[] salt;
	private byte[] iv;
	private Date dateCreated;
	
	/**
	 * The arrays are stored by reference, not copied. Typed OTHER so it is stored in DataTable.
	 */
	public VaultKeyData(Date dateCreated, byte[] encryptedBytes, byte[] salt, byte[] iv) {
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
	
	/**
	* Clears the encrypted value
	*/
	public void clear() {
		// Zeroes the array in place, so any caller holding it sees zeros; salt and iv are left
		// unchanged.
		if (encryptedBytes != null) {
			for (int i = 0; i < encryptedBytes.length; i++) {
	        	encryptedBytes[i] = 0;
	        }
		}
	}
}
