package com.gardalio.mobile.android.database;

import com.gardalio.mobile.android.bizdata.AccountManager;
import com.gardalio.mobile.android.bizdata.CreditCardManager;
import com.gardalio.mobile.android.bizdata.DataType;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 *         Data classes that will be written/read from the database must
 *         inherit from this class. It gives each stored object a time created and 
 *         a key by which to lookup entries in the database.
 */
abstract public class DataObject implements Serializable {

    /**
     * Fixed so subclasses stay serialization compatible across builds.
     */
    private static final long serialVersionUID = 5718410483340867339L;

    // A key by which to easily lookup the data in the DB.
    private String key;
    /**
     * Must be set before getKey is first called on an object without a key, because generateKey
     * switches on it and a null type throws.
     */
    private DataType type;

    //Unformatted milliseconds representing the time the Secure Data objects
    //where created and last used
    private long timeCreated;
    private long timeLastUsed;

    /**
     * Gets the key from the Data Object and returns it. If the key
     * has not been set, it sets the new value of the key and then
     * returns the value.
     */
    public String getKey() {
        // A key is generated only once; after that the stored value is returned, even if it is the
        // empty string.
        if(key == null) {
            setKey(generateKey());
        }
        return key;
    }

    /**
     * Gets the time the data object was created (unformatted)
     *
     * @return The unformatted time
     */
    public long getTimeCreated() {
        return timeCreated;
    }

    /**
     * Sets the time that the data object was created
     *
     * @param timeCreated The unformatted time
     */
    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }

    /**
     * Gets the last time the data object was used (by User) and return it.
     *
     * @return The unformatted time
     */
    public long getTimeLastUsed() {
        return timeLastUsed;
    }

    /**
     * Sets the last time the Data Object was used to the passed in time
     *
     * @param timeLastUsed The unformatted time
     */
    public void setTimeLastUsed(long timeLastUsed) {
        this.timeLastUsed = timeLastUsed;
    }

    /**
     * Generates a new key from the existing keys of the same type.
     * Uses the first unused number after the lowest existing key number.
     * @return The new key as string.
     */
    private String generateKey() {
        // Example: existing keys Account1, Account2, Account4 give Account3; keys Account2,
        // Account3 give Account4, because counting starts from the lowest number, not from 1.
        List<String> keyList;
        String keyToReturn;
        String keyPrefix;
        int keyNo = -1;

        switch(type){
            case CREDIT_CARD: {
                keyList =  CreditCardManager.getInstance().getCardKeys();
                keyPrefix = DatabaseAccessObject.CC_KEY_TEMPLATE;
                break;
            }
            case ACCOUNT: {
                keyList = AccountManager.getInstance().getAccountKeys();
                keyPrefix = DatabaseAccessObject.ACCOUNT_KEY_TEMPLATE;
                break;
            }
            default: return "";
        }

        // With no existing keys of this type, numbering starts at 1.
        if(keyList == null || keyList.size() < 1) {
            keyToReturn = keyPrefix + "1";
        }
        else {
            keyList = sortList(keyList, keyPrefix);
            // Every key must be the prefix followed by a decimal number, or parseInt throws.
            keyNo = Integer.parseInt(keyList.get(0).replace(keyPrefix, ""));
            for(String key : keyList) {
                int currentKeyNumber = Integer.parseInt(key.replace(keyPrefix, ""));
                //don't break this loop unless we find a gap in the accounts numbers
                if(currentKeyNumber - keyNo > 1){
                    break;
                }
                keyNo = currentKeyNumber;
            }
            // If there is no gap, this is one past the highest key.
            keyToReturn = keyPrefix + (keyNo + 1);
        }
        return keyToReturn;
    }
    
    protected List<String> sortList(List<String> listToSort, String keyTemplate) {
    	// Sorts the list passed in, in place, so the caller's list is reordered.
    	Collections.sort(listToSort, new PrefixedNumberComparator(keyTemplate));
		return listToSort;
	}
    
    /*
	 * Class that allows us to sort a list of items with a common prefix and a trailing number
	 * For our accounts, and CC items, these keys look like this - "CreditCardXXX" or "AccountXXX"
	 */
	private class PrefixedNumberComparator implements Comparator<String> {
	
		private String keyTemplate;
		
		public PrefixedNumberComparator(String keyTemplate) {
			this.keyTemplate = keyTemplate;
		}
		
		public int compare(String item1, String item2) {
			item1 = item1.replace(keyTemplate, "");
			item2 = item2.replace(keyTemplate, "");
			// Subtraction is fine for the small key numbers used here but would overflow for
			// values near the int limits.
			return Integer.parseInt(item1) - Integer.parseInt(item2);				
		}
		
	}

    /**
     * Sets the Key of this Data Object to the passed in string
     *
     * @param key The new key to be use to retrieve this data object.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Sets the type of this data object.
     *
     * @param type The type to set.
     */
    public void setType(DataType type) {
        this.type = type;
    }
}
