/*
 * Maps account categories between the enum constant, its fixed int value as stored in a Bundle,
 * and a lowercase name used in XML. Both readers fall back to OTHER on anything unrecognized, so
 * NONE never comes back from either encoding.
 */
package com.gardalio.mobile.android.bizdata;

import android.os.Bundle;

/*
 * CategoryType is a listing of valid account categories
 */
public enum CategoryType
{
	PARTNER (0), 
	FINANCIAL (1), 
	SHOPPING (2),
	OTHER (3),
	NONE (4);
	
	private final int value;
	
	private CategoryType (int val)
	{
		value = val;
	}
	
	public int getValue ()
	{
		return value;
	}
	
	/*
	 * Retrieves the CategoryType set in the specified bundle from the specified key
	 */
	public CategoryType getAccountCategoryType (Bundle b, String key)
	{
		CategoryType returnType;
		Object o = b.get (key);
		
		if (o == null) // not set
		{
			returnType = OTHER;
		}
		else if (o instanceof CategoryType)
		{
			returnType = (CategoryType)o;
		}
		else
		{
			// Reached for a non-null value that is not a CategoryType; ints 0 to 3 map directly,
			// while 4 (NONE) and any other number become OTHER.
			switch (b.getInt (key))
			{
				case 0:
					returnType = PARTNER;
					break;
				case 1:
					returnType = FINANCIAL;
					break;
				case 2:
					returnType = SHOPPING;
					break;
				case 3:
					returnType = OTHER;
					break;
				default:
					returnType = OTHER;
				
			}
		}	
		
		return returnType;
	}
	
	public static CategoryType getAccountCategoryTypeFromXMLString (String sType)
	{
		CategoryType returnType = OTHER;
		
		if (sType.equals ("financial"))
		{
			returnType = FINANCIAL;
		}
		else if (sType.equals ("shopping"))
		{
			returnType = SHOPPING;
		}
		else if (sType.equals ("other"))
		{
			returnType = OTHER;
		}
		else if (sType.equals ("partner"))
		{
			returnType = PARTNER;
		}
		
		return returnType;
	}
	
	/**
	 * NONE matches no case and returns the empty string, which getAccountCategoryTypeFromXMLString
	 * would read as OTHER.
	 */
	public String getNameOfCategoryType ()
	{
		String returnVal = "";
		
		switch (this.value)
		{
			case 0:
				returnVal = "partner";
				break;
			case 1:
				returnVal = "financial";
				break;
			case 2:
				returnVal = "shopping";
				break;
			case 3:
				returnVal = "other";
				break;
		}
		
		return returnVal;
	}
	
	
}
