/*
 * Holds an ordered list of login elements that callers either fill one at a time or replace as a
 * whole.
 */
package com.gardalio.mobile.android.models;

import com.gardalio.mobile.android.database.LoginElementData;

import java.util.ArrayList;

public class LoginPage {
 ArrayList<LoginElementData > loginElements = new ArrayList<LoginElementData>(); 
	LoginPage(){
		
		
	}

	/**
	 * The getter returns the list object itself, and the setter keeps the list it is given.
	 */
	public ArrayList<LoginElementData> getLoginElements() {
		return loginElements;
	}

	public void setLoginElements(ArrayList<LoginElementData> loginElements) {
		this.loginElements = loginElements;
	}
	
	public void addLoginElement(LoginElementData element){
		loginElements.add(element);
	}
	
}
