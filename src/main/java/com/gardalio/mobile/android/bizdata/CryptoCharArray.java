/*
 * Specializes the encrypted field holder for char arrays, replacing the JSON conversion of
 * CryptoFieldBase with a raw two-bytes-per-char encoding.
 */
package com.gardalio.mobile.android.bizdata;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;

public class CryptoCharArray extends CryptoFieldBase<char[]> 
{

	private static final long serialVersionUID = 352981095871L;
	
	CryptoCharArray (char[] secureData)
	{
		super(secureData);
	}
	
	CryptoCharArray (byte[] encryptedData, byte[] salt, byte[] iv)
	{
		super (encryptedData, salt, iv);
	}

	@Override
	protected byte[] convertSecureDataToBytes ()
	{
		if (this._secureData == null)
		{
			return null;
		}
		else
		{
			// Uses ByteBuffer's default big-endian order, two bytes per char; e.g. {'1','2'}
			// becomes bytes 0x00 0x31 0x00 0x32, and the decoder below must use the same order.
			byte[] convertedBytes = new byte[this._secureData.length * (Character.SIZE / 8)];
			CharBuffer charBuffer = ByteBuffer.wrap (convertedBytes).asCharBuffer ();
			
			for (int i = 0; i < this._secureData.length; ++i)
			{
				charBuffer.put (this._secureData[i]);
			}
			
			return convertedBytes;
		}
	}

	@Override
	protected char[] convertBytesToSecureData (byte[] decryptedData, Class<char[]> dataClass) 
	{
		if (decryptedData == null)
		{
			return null;
		}
		else
		{
			CharBuffer charBuffer = ByteBuffer.wrap (decryptedData).asCharBuffer ();
			
			// The char count is the byte count / 2; an odd trailing byte is dropped.
			char [] nativeChars = new char[charBuffer.length ()];
			charBuffer.get (nativeChars);
			
			return nativeChars;
		}
		
	}

}
