package com.gardalio.mobile.android.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The sync's encryption of the vault backup: sent as Base64 text, it reads back only with the key
 * made from the same PIN; a wrong key, or text that is no backup, gives null (the sync's decrypt
 * error), not an exception.
 */
public class CryptoHelperTest {

	@Test
	public void theBackupReadsBackOnlyWithTheSamePin() {
		byte[] xml = "<IDVaultBackupPhone><Version>1.0</Version></IDVaultBackupPhone>".getBytes(StandardCharsets.UTF_8);
		byte[] sent = Base64.encode(CryptoHelper.encrypt(key("1357"), xml), 2);

		assertEquals(new String(xml, StandardCharsets.UTF_8), new String(CryptoHelper.decrypt(key("1357"), sent, true), StandardCharsets.UTF_8));
		// A key from another PIN gives null, not an exception.
		assertNull(CryptoHelper.decrypt(key("2468"), sent, true));
		// Text that is no backup, and empty input, also give null.
		assertNull(CryptoHelper.decrypt(key("1357"), "getaccounts".getBytes(StandardCharsets.UTF_8), true));
		assertNull(CryptoHelper.decrypt(key("1357"), new byte[0], true));
	}

	/** The key as VaultBackupTask makes it from a PIN: its characters, then zeros, 32 bytes. */
	private static byte[] key(String pin) {
		// For "1357", bytes 0 to 3 hold the character codes of 1, 3, 5 and 7, and bytes 4 to 31
		// stay zero; a PIN over 32 characters would overflow the array.
		byte[] key = new byte[32];
		for (int i = 0; i < pin.length(); i++) {
			key[i] = (byte) pin.charAt(i);
		}
		return key;
	}
}
