/*
 * Abstract WebChromeClient base type that setWSSWebChromeClient requires, adding no behavior.
 */
package com.gardalio.ui.view;

import android.webkit.WebChromeClient;

public abstract class WSSWebChromeClient extends WebChromeClient {
}
