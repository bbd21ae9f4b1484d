package com.gardalio;

import android.app.Application;

/**
 * Library-level base Application; the app's own WSApplication extends it.
 */
public class WSSApplication extends Application {
}
