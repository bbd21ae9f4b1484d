/*
 * Holds one secret value that is either plaintext in memory or ciphertext together with the salt
 * and IV used to produce it, and _isEncrypted tells which. encrypt turns the value into bytes
 * through convertSecureDataToBytes and passes them to NativeCrypto, and decrypt reverses this
 * through convertBytesToSecureData. By default that conversion is JSON in UTF-8, and subclasses
 * can override it. setSecureData replaces the value and forgets the old ciphertext, salt and IV.
 */
package com.gardalio.mobile.android.bizdata;

import com.gardalio.mobile.android.security.NativeCrypto;
import com.gardalio.mobile.android.util.GsonProvider;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class CryptoFieldBase<T> implements Serializable 
{
	private static final long serialVersionUID = 12300518219L;

	protected byte[] _salt;
	protected byte[] _iv;
	protected byte[] _encryptedData;
	protected boolean _isEncrypted;
	/**
	 * transient, so Java serialization keeps only the encrypted fields; a plaintext object loses
	 * its value when serialized.
	 */
	protected transient T _secureData;
	
	public CryptoFieldBase (T secureData) 
	{
		this._isEncrypted = false;
		this._secureData = secureData;
	}
	
	CryptoFieldBase (byte[] encryptedData, byte[] salt, byte[] iv)
	{
		this._salt = salt;
		this._iv = iv;
		this._encryptedData = encryptedData;
		this._isEncrypted = true;
	}
	
	public boolean isEncrypted ()
	{
		return this._isEncrypted;
	}
	
	public byte[] getEncryptedData ()
	{
		return this._encryptedData;
	}
	
	public T getSecureData ()
	{
		// Returns null while encrypted, so callers must decrypt first; an encrypted value and a
		// stored null look the same here.
		return this.isEncrypted () ? null : this._secureData;
	}
	
	public void setSecureData (T secureData)
	{
		this._isEncrypted = false;
		this._encryptedData = null;
		// A new value takes a new salt and IV when it is encrypted
		this._salt = null;
		this._iv = null;
		this._secureData = secureData;
	}
	
	public void encrypt (byte []key) throws UnsupportedEncodingException
	{
		NativeCrypto nativeCrypto = new NativeCrypto ();
				
		if (!this.isEncrypted())
		{
			// Encrypt the secure data
			if (this._secureData == null)
			{
				// A null value is marked encrypted with no ciphertext, and decrypt later restores
				// it to null without needing a salt or IV.
				this._encryptedData = null;
				this._isEncrypted = true;
			}
			else
			{
				byte[] unencryptedBytes = this.convertSecureDataToBytes();
				
				// Generate a new salt and IV when missing or all zeroes
				if (this._salt == null || this._iv == null || 
					!CryptoFieldBase.isValidSalt (this._salt) || !CryptoFieldBase.isValidIV (this._iv))
				{
					this._salt = nativeCrypto.generateSalt ();
					// The IV is generated from the fresh salt, so the two are replaced together.
					this._iv = nativeCrypto.generateIv (this._salt);
				}
				
				this._encryptedData = nativeCrypto.encrypt (unencryptedBytes, this._salt, this._iv, key);
				this._isEncrypted = true;
			}
		}
	}
	
	public void decrypt (byte []key, Class<T> dataClass) throws Exception
	{
		if (this.isEncrypted())
		{
			// Decrypting a value needs the salt and IV from encryption; without them an exception
			// is thrown and the state is unchanged. An encrypted null has neither.
			if (this._encryptedData != null && (this._salt == null || this._iv == null))
			{
				throw new Exception ("We don't have the salt/iv used to encrypt");
			}
			else
			{
				if (this._encryptedData == null)
				{
					this._secureData = null;
					this._isEncrypted = false;
				}
				else
				{
					NativeCrypto nativeCrypto = new NativeCrypto ();
					this._secureData = this.convertBytesToSecureData (nativeCrypto.decrypt (this._encryptedData, this._salt, this._iv, key), dataClass);
					// Salt and IV are kept after decryption, so a later encrypt of the same value
					// without setSecureData reuses them.
					this._encryptedData = null;
					this._isEncrypted = false;
				}
			}
		}
	}
	
	
	
	public byte[] getSalt ()
	{
		return this._salt;
	}
	
	public byte[] getIV ()
	{
		return this._iv;
	}
	
	protected byte[] convertSecureDataToBytes () throws UnsupportedEncodingException
	{
		// Serializes the value to JSON with the shared Gson and encodes it as UTF-8;
		// convertBytesToSecureData parses such bytes back into dataClass.
		return GsonProvider.getGson().toJson (this._secureData).getBytes ("UTF-8");
	}
	
	protected T convertBytesToSecureData (byte []decryptedData, Class<T> dataClass) throws UnsupportedEncodingException
	{
		return GsonProvider.getGson().fromJson (new String (decryptedData, "UTF-8"), dataClass);
	}
	
	/*
	 * isValidSalt, isValidIV: if all bytes are zero, the value is considered
	 * invalid, and therefore uninitialized.
	 */
	protected static boolean isValidSalt (byte []salt)
	{
		// Any non-zero byte makes the value valid; an empty array counts as invalid, so encrypt
		// generates a new one.
		for (byte b : salt)
		{
			if (b != '\0')
			{
				return true;
			}
		}
		
		return false;
	}
	
	protected static boolean isValidIV (byte []iv)
	{
		for (byte b : iv)
		{
			if (b != '\0')
			{
				return true;
			}
		}

		return false;
	}

}
