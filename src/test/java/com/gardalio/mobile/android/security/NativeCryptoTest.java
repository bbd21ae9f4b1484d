/*
 * Tests NativeCrypto on its own, with a fixed key and a fresh salt and IV, and CryptoFieldBase,
 * which seals its value under the key passed to each encrypt and decrypt call.
 */
package com.gardalio.mobile.android.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.Test;

import com.gardalio.mobile.android.bizdata.CryptoFieldBase;

/** The vault's authenticated cipher: what it encrypts under a key comes back only under that key. */
public class NativeCryptoTest {

	@Test
	public void roundTripsUnderItsKeyAndRefusesAnotherKey() throws GeneralSecurityException {
		NativeCrypto crypto = new NativeCrypto();
		byte[] plain = "Sam was here!".getBytes(StandardCharsets.UTF_8);
		byte[] key = new byte[32];
		Arrays.fill(key, (byte) 7);
		// The IV is derived from the salt, and decrypt needs both unchanged.
		byte[] salt = crypto.generateSalt();
		byte[] iv = crypto.generateIv(salt);

		byte[] sealed = crypto.encrypt(plain, salt, iv, key);

		// Only the first plain.length bytes are compared, so the sealed output may be longer but
		// must not begin with the plaintext.
		assertFalse(Arrays.equals(plain, Arrays.copyOf(sealed, plain.length)));
		assertArrayEquals(plain, crypto.decrypt(sealed, salt, iv, key));
		byte[] otherKey = key.clone();
		// A single key byte changed from 7 to 8 must make decrypt throw rather than return other
		// bytes.
		otherKey[0] = 8;
		assertThrows(GeneralSecurityException.class, () -> crypto.decrypt(sealed, salt, iv, otherKey));
	}

	/** A vault field: an empty one reads back empty, and a changed value is sealed under a new IV. */
	@Test
	public void aFieldReadsBackEmptyAndSealsAChangedValueUnderANewIv() throws Exception {
		byte[] key = new byte[32];
		// A field built on null must pass through encrypt and decrypt without error and still hold
		// null.
		CryptoFieldBase<String> empty = new CryptoFieldBase<String>(null);
		empty.encrypt(key);
		empty.decrypt(key, String.class);
		assertNull(empty.getSecureData());

		CryptoFieldBase<String> field = new CryptoFieldBase<String>("4111");
		field.encrypt(key);
		// The IV of the first seal is kept so that it can be compared after the value changes.
		byte[] iv = field.getIV();
		field.decrypt(key, String.class);
		field.setSecureData("5500");
		field.encrypt(key);
		assertFalse(Arrays.equals(iv, field.getIV()));
		field.decrypt(key, String.class);
		assertEquals("5500", field.getSecureData());
	}
}
