/*
 * Keeps the vault's key-checking state in static fields shared across the app. A passphrase
 * arrives Base64-encoded and RSA-encrypted, and decryptPassphrase turns it into the symmetric key
 * using a private key stored in the database. createVaultKey encrypts a fixed known plaintext with
 * that key and stores it as the test record. verifyTestKey later decrypts that record to prove a
 * key is right, and the account and card managers call it before their writes. unlockVault keeps
 * the verified key in memory as the session key until clearSessionKey wipes it.
 */
package com.gardalio.mobile.android.bizdata;

import com.gardalio.mobile.android.database.DatabaseAccessObject;
import com.gardalio.mobile.android.database.RsaKeyData;
import com.gardalio.mobile.android.database.VaultKeyData;
import com.gardalio.mobile.android.security.Base64;
import com.gardalio.mobile.android.security.NativeCrypto;
import com.gardalio.mobile.android.util.AppLog;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class VaultKeyManager {

    /**
     * Cached test-key record, loaded lazily from the database; null means it is not loaded yet or
     * does not exist.
     */
    private static VaultKeyData vaultKey = null;
    /**
     * Decrypted key of the current unlocked session, or null when none is held.
     */
    private static byte[] sessionKey;

    /**
     * Returns false without changes if a test record already exists. Any crypto or storage
     * failure, including the insert returning false, is caught and reported as false, and nothing
     * is cached.
     */
    public static boolean createVaultKey(String passPhrase) {
        boolean success = false;
        if (!hasTestKey()) {
            try {
                // The test key needs to be something we know. We then encrypt it.
                // The key we use to encrypt it is derived from the user's passphrase.
                byte[] testKeyData = "Sam was here!".getBytes("UTF-8");
                NativeCrypto aeadCrypto = new NativeCrypto();
                byte[] salt = aeadCrypto.generateSalt();
                byte[] iv = aeadCrypto.generateIv(salt);
                // A fresh salt and an IV derived from it are stored with the ciphertext, because
                // verifyTestKey needs both to decrypt.
                byte[] ctext = aeadCrypto.encrypt(testKeyData, salt, iv, decryptPassphrase(passPhrase));

                // Store the encrypted test key and other artifacts into the database.
                VaultKeyData vaultKeyTestData = new VaultKeyData(new Date(), ctext, salt, iv);
                if (DatabaseAccessObject.getInstance().insertDataObject(DataType.OTHER, "VAULT_TEST_KEY", vaultKeyTestData)) {
                    // Done deal! Save our artifacts in memory, and set our return value.
                    vaultKey = vaultKeyTestData;
                    success = true;
                } else {
                    // Something unexpected happened!
                    throw new Exception("Failed to insert vaultKeyTestData into our database.");
                }
            } catch (Exception e) {
                // Some cryptografic or storage exception
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Caches the record on first load, so later calls skip the database until lockVault resets the
     * cache.
     */
    public static boolean hasTestKey() {
        boolean vaultKeyExists = true;
        if (vaultKey == null) {
            vaultKey = DatabaseAccessObject.getInstance().getDataObject(
                    DataType.OTHER, "VAULT_TEST_KEY", VaultKeyData.class);
            vaultKeyExists = vaultKey != null;
        }
        return vaultKeyExists;
    }

    /**
     * Deletes the stored test record and wipes the cached copy, so afterwards hasTestKey is false
     * and verifyTestKey fails until createVaultKey runs again. The session key is left untouched.
     */
    public static void lockVault() {
        DatabaseAccessObject.getInstance().removeDataObject(DataType.OTHER, "VAULT_TEST_KEY");
        if (vaultKey != null) {
            vaultKey.clear();
        }
        vaultKey = null;
    }

    /**
     * Any failure while turning the passphrase into a key or checking it ends as false.
     */
    public static boolean verifyPassword(String passPhrase) {
        boolean success = false;
        try {
            byte[] encryptionKey = decryptPassphrase(passPhrase);
            success = VaultKeyManager.verifyTestKey(encryptionKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * A key counts as valid only when decrypting the stored ciphertext with it yields exactly the
     * known plaintext; any exception during decryption is caught and gives false.
     */
    public static boolean verifyTestKey(byte[] encryptionKey) {
        boolean equals = false;
        if (!hasTestKey()) {
            return false;
        }
        if (vaultKey == null) {
            vaultKey = DatabaseAccessObject.getInstance().getDataObject(DataType.OTHER, "VAULT_TEST_KEY", VaultKeyData.class);
        }
        byte[] ctext = vaultKey.getEncryptedBytes();
        byte[] salt = vaultKey.getSalt();
        byte[] iv = vaultKey.getIv();

        try {
            NativeCrypto aeadCrypto = new NativeCrypto();
            byte[] testkey = aeadCrypto.decrypt(ctext, salt, iv, encryptionKey);
            equals = new String(testkey, "UTF-8").equals("Sam was here!");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return equals;
    }

    /**
     * The old session key is zeroed before it is replaced so its bytes do not linger. The
     * passphrase is decrypted a second time here because verifyPassword does not return its key.
     */
    public static boolean unlockVault(final String passPhrase) {
        boolean success = false;
        if (verifyPassword(passPhrase)) {
            if(sessionKey != null)
                clearSessionKey();
            sessionKey = decryptPassphrase(passPhrase);
            success = true;
        }
        return success;
    }

    /**
     * Returns the stored array itself, so clearSessionKey's zeroing also reaches any caller still
     * holding it.
     */
    public static byte[] getSessionKey() {
        return sessionKey;
    }

    /**
     * Overwrites every byte with zero before dropping the reference.
     */
    public static void clearSessionKey() {
        if(sessionKey != null && sessionKey.length > 0)
            for(int pos = 0; pos < sessionKey.length; pos++)
                sessionKey[pos] = 0;
        sessionKey = null;
    }

    /**
     * Returns null when no private key record is stored.
     */
    private static byte[] getRsaPrivateKey() {
        RsaKeyData rsaKeyData = DatabaseAccessObject.getInstance().getDataObject(DataType.OTHER, "RsaPrivateKeyDbKey", RsaKeyData.class);
        return rsaKeyData != null ? rsaKeyData.getRsaKey() : null;
    }

    /**
     * The stored private key is Base64 text that is decoded to PKCS#8 bytes, and the passphrase is
     * Base64-decoded before RSA decryption; the resulting plaintext bytes become the symmetric
     * vault key. Every failure is logged and returns null, including a missing private key, where
     * building the String throws and the generic catch handles it.
     */
    private static byte[] decryptPassphrase(String passPhrase) {
        try {
            byte[] rsaKey = Base64.decodeString(new String(VaultKeyManager.getRsaPrivateKey()), 2);
            PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(rsaKey);

            // Decrypt the Passphrase using RSA
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privKey = keyFactory.generatePrivate(privKeySpec);

            Cipher c = Cipher.getInstance("RSA");
            c.init(Cipher.DECRYPT_MODE, privKey);
            return c.doFinal(Base64.decodeString(passPhrase, 1));
        } catch(InvalidKeySpecException ikse) {
            AppLog.logError("VKM", "Invalid Key Specs. Not valid Key files." + ikse.getCause());
        } catch (NoSuchAlgorithmException nsae) {
            AppLog.logError("VKM", "There is no such algorithm. Please check the JDK ver." + nsae.getCause());
        } catch (NoSuchPaddingException nspe) {
            AppLog.logError("VKM", "No Such Padding exception. "+ nspe.getCause());
        } catch (InvalidKeyException ike) {
            AppLog.logError("VKM", "Invalid Key exception. "+ ike.getCause());
        } catch (IllegalBlockSizeException ibse) {
            AppLog.logError("VKM", "Illegal Block Size exceptoin. "+ ibse.getCause());
        } catch (BadPaddingException bpe) {
            AppLog.logError("VKM", "Bad Padding exception. "+ bpe.getCause());
        }catch (Exception e) {
            AppLog.logError("VKM", "Exception caught. " + e.getMessage()+ e.getCause());
        }
        return null;
    }
}
