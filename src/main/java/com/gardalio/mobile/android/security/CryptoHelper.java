package com.gardalio.mobile.android.security;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-GCM encryption of the sync backup with a 32-byte key. The encrypted form is a random
 * 12-byte IV followed by the ciphertext and its tag; it travels Base64 encoded (NO_WRAP).
 */
public class CryptoHelper {

	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private static final SecureRandom random = new SecureRandom();

	public static byte[] encrypt(byte[] key, byte[] data) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
			byte[] ct = cipher.doFinal(data);
			byte[] out = new byte[IV_LENGTH + ct.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(ct, 0, out, IV_LENGTH, ct.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	/**
	 * @param base64 true when data is the Base64 text as received, false when it is raw bytes
	 * @return the plain data, or null if the data is malformed, the key is wrong or it was changed
	 */
	public static byte[] decrypt(byte[] key, byte[] data, boolean base64) {
		try {
			if (base64) {
				data = Base64.decode(data, 2);
			}
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
			return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		} catch (GeneralSecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private CryptoHelper() {
	}
}
