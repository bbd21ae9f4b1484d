package com.gardalio.mobile.android.security;

/**
 * Superclass for the Base64 encoder and decoder.
 */
abstract class Base64Coder {

    /**
     * The output buffer.
     */
	public byte[] buffer;

    /**
     * The number of valid bytes in the output buffer.
     */
	public int length;
}
