/*
 * Runnable that calls showOptionChoices on its SettingsFragment when run.
 */
package com.gardalio.mobile.android.fastpay;

class ShowOptionChoicesTask implements Runnable {
	final SettingsFragment owner;
	
	ShowOptionChoicesTask (SettingsFragment owner) {
		this.owner = owner;
	}
	
    @Override
    public void run() {
    	owner.showOptionChoices();
    }
}
