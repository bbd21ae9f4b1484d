package com.gardalio.mobile.android.database;

import com.gardalio.mobile.android.bizdata.DataType;

import java.util.ArrayList;

/**
 * Class that is used to hold a list of keys for accessing entries in the local db. 
 */
public class DataKeyList extends DataObject {

	/**
	 * Fixed so serialized key lists stay readable across builds.
	 */
	private static final long serialVersionUID = -2881292600630732209L;

	private ArrayList<String> listOfKeys = new ArrayList<String>();
	
	/**
	 * The list's own key is fixed by type; any type other than credit card or account gets the
	 * empty key.
	 */
	public DataKeyList(DataType type) {
		switch(type){
		case CREDIT_CARD: {
			setKey(DatabaseAccessObject.CC_KEY_LIST_KEY);
			break;
		}
		case ACCOUNT: {
			setKey(DatabaseAccessObject.ACCOUNT_KEY_LIST_KEY);
			break;
		}
		default: setKey("");
		}
	}
	
	/**
	 * Adds the key passed in to the list. 
	 */
	public void add(String name) {
		// Duplicates are kept, since the list does not check for an existing entry.
		listOfKeys.add(name);
	}
	
	/**
	 * Removes the key passed in from the list. 
	 */
	public void remove(String name) {
		// Removes only the first matching entry; a missing name is ignored.
		listOfKeys.remove(name);
	}
	
	/**
	 * Returns a list of all the keys
	 */
	public ArrayList<String> getList() {
		return listOfKeys;
	}

}
