package com.gardalio.mobile.android.interfaces;

/**
 * Defines an object which may contain string data that has not been converted
 * to String format yet.
 */
public interface Payload {

    String getData();

    void setMode(int pMode);

    String convertToString(byte[] data);
}
