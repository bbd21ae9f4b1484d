package com.gardalio.mobile.android.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Authenticated encryption (AES-256-GCM) of vault data. The AES key is the SHA-256 of the salt
 * followed by the given key, so each salt gives its own cipher key. Decrypting with a wrong key,
 * salt or IV, or a changed ciphertext, throws.
 */
public class NativeCrypto {

	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private static final SecureRandom random = new SecureRandom();

	public byte[] generateSalt() {
		byte[] salt = new byte[SALT_LENGTH];
		random.nextBytes(salt);
		return salt;
	}

	/**
	 * A fresh random GCM nonce; it does not depend on the salt.
	 */
	public byte[] generateIv(byte[] salt) {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		return iv;
	}

	public byte[] encrypt(byte[] plain, byte[] salt, byte[] iv, byte[] key) {
		try {
			return cipher(Cipher.ENCRYPT_MODE, salt, iv, key).doFinal(plain);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	public byte[] decrypt(byte[] ct, byte[] salt, byte[] iv, byte[] key) throws GeneralSecurityException {
		return cipher(Cipher.DECRYPT_MODE, salt, iv, key).doFinal(ct);
	}

	private static Cipher cipher(int mode, byte[] salt, byte[] iv, byte[] key) throws GeneralSecurityException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(salt);
		digest.update(key);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(digest.digest(), "AES"), new GCMParameterSpec(TAG_BITS, iv));
		return cipher;
	}
}
