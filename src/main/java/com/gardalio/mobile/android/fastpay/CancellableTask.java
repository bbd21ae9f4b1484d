/*
 * Base for BrowserFragment-bound runnables, whose active flag starts true.
 */
package com.gardalio.mobile.android.fastpay;

abstract class CancellableTask implements Runnable {
    final BrowserFragment owner;
    boolean active;
    CancellableTask (BrowserFragment owner) {
    	this.owner = owner;
        active = true;
    }
}
