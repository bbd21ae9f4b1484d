package com.gardalio.mobile.android.interfaces;

/**
 * The device's RSA key pair: makes it when none is stored, gives its public key
 * as XML and signs data with its private key.
 */
public interface Payload {

    String getPublicKeyXml();

    void generateKeys(int keySize);

    /**
     * The signature comes back as a String, so the implementation must encode the signed bytes as
     * text.
     */
    String sign(byte[] data);
}
