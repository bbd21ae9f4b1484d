package com.gardalio.mobile.android.interfaces;

public interface Flagged {

}
