/*
 * Defines four recording and playback states, each tied to a fixed int so a state can be saved in
 * a Bundle and restored from one.
 */
package com.gardalio.mobile.android.models;

import android.os.Bundle;

public enum AccountsAddPlayStatus {
	
	NONE(0),
	RECORDING(1),
	RECORDED(2),
	PLAYBACK(3);
	
	private int accountsStatus;

	AccountsAddPlayStatus(int index) {
		accountsStatus = index;
	}

	public int getNumVal() {
		return accountsStatus;
	}
	
	/**
	 * Any stored value outside 0 to 3 falls to the default RECORDING, while a missing key reads as
	 * 0 and gives NONE.
	 */
	public AccountsAddPlayStatus getAccountStatusValue(Bundle savedInstanceState , String key)
	{
		AccountsAddPlayStatus accountsStatus = RECORDING;
		int value = savedInstanceState.getInt(key);
		switch(value)
		{
		case 0:
			accountsStatus = NONE;
			break;
		case 1:
			accountsStatus = RECORDING;
			break;
		case 2:
			accountsStatus =RECORDED ;
			break;
		case 3:
			accountsStatus = PLAYBACK;
			break;	
		}
		return accountsStatus;
	}

}
