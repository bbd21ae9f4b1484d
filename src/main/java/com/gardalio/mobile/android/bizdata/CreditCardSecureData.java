/*
 * Holds one stored credit card: description, card type, billing and shipping address, contact
 * details, and the card number and security code. The number and code are kept in CryptoCharArray
 * holders that switch between plaintext and encrypted form. A clear last-four-digits string is
 * kept beside the number so the card can be shown without decrypting. Callers hide and show the
 * secure fields with a key, while equals fetches the session key from PinManager itself, compares
 * card numbers and then encrypts both objects. Sorting goes by description.
 */
package com.gardalio.mobile.android.bizdata;

import android.content.Context;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.database.DataObject;
import com.gardalio.mobile.android.security.PinManager;

public class CreditCardSecureData extends DataObject implements Comparable
{
	private String description;
	
	private String typeOfCard;
	private String cardName;
	private CryptoCharArray cryptoCardNumber;
	/**
	 * Kept in the clear, unlike the number; it is only updated from a number of at least four
	 * characters, so a shorter replacement leaves the previous value.
	 */
	private String last4Digits;
	private CryptoCharArray cryptoSecurityCode;
	private String expMonth;
	private String expYear;
	private String streetAddress;
	private String streetAddressLineTwo;
	private String city;
	private String state;
	private String zip;
	private boolean isShippingAddressSameAsBilling;
	private String shippingStreetAddress;
	private String shippingStreetAddressLineTwo;
	private String shippingCity;
	private String shippingState;
	private String shippingZip;
	private String firstName;
	private String lastName;
	private String shippingFirstName;
	private String shippingLastName;
	private String email;
	private String phone;
	
	
	/**
	 * Builds a card from plaintext arrays, wrapping each in a new unencrypted CryptoCharArray that
	 * stores the array itself rather than a copy, so later changes to the arrays show through.
	 * last4Digits stays null when the number is shorter than four characters, and a null number
	 * throws NullPointerException.
	 */
	public CreditCardSecureData (String description, String typeOfCard, String cardName, char []cardNumber, char []securityCode,
								 String expMonth, String expYear, String email, String phone, 
								 String firstName, String lastName, String streetAddress, String streetAddressLineTwo, 
								 String city, String state, String zip, boolean isShippingAddressSameAsBilling,
								 String shippingFirstName, String shippingLastName,
								 String shippingStreetAddress, String shippingStreetAddressLineTwo, 
								 String shippingCity, String shippingState, String shippingZip)
	{
		this.description = description;
		this.typeOfCard = typeOfCard;
		this.cardName = cardName;
		this.cryptoCardNumber = new CryptoCharArray (cardNumber);
		this.cryptoSecurityCode = new CryptoCharArray (securityCode);
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.email = email;
		this.phone = phone;
		this.firstName = firstName;
		this.lastName = lastName;
		this.streetAddress = streetAddress;
		this.streetAddressLineTwo = streetAddressLineTwo;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.isShippingAddressSameAsBilling = isShippingAddressSameAsBilling;
		this.shippingFirstName = shippingFirstName;
		this.shippingLastName = shippingLastName;
		this.shippingStreetAddress = shippingStreetAddress;
		this.shippingStreetAddressLineTwo = shippingStreetAddressLineTwo;
		this.shippingCity = shippingCity;
		this.shippingState = shippingState;
		this.shippingZip = shippingZip;
		
		if (cardNumber.length >= 4)	this.setLast4Digits(cardNumber);
		
		this.setType (DataType.CREDIT_CARD);
	}
	
	/**
	 * Builds a card from holders that may already be encrypted, so last4Digits is passed in rather
	 * than derived; email, phone and both second address lines are not taken and stay null.
	 */
	public CreditCardSecureData (String description, String typeOfCard, String cardName, CryptoCharArray cardNumber, 
								 CryptoCharArray securityCode, String expMonth, String expYear, String last4Digits, 
								 String firstName, String lastName,
								 String streetAddress, String city, String state, String zip, 
								 boolean isShippingAddressSameAsBilling,
								 String shippingFirstName, String shippingLastName,
								 String shippingStreetAddress, String shippingCity, String shippingState, String shippingZip)
	{
		this.description = description;
		this.typeOfCard = typeOfCard;
		this.cardName = cardName;
		this.cryptoCardNumber = cardNumber;
		this.cryptoSecurityCode = securityCode;
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.firstName = firstName;
		this.lastName = lastName;
		this.streetAddress = streetAddress;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.isShippingAddressSameAsBilling = isShippingAddressSameAsBilling;
		this.shippingFirstName = shippingFirstName;
		this.shippingLastName = shippingLastName;
		this.shippingStreetAddress = shippingStreetAddress;
		this.shippingCity = shippingCity;
		this.shippingState = shippingState;
		this.shippingZip = shippingZip;
		this.last4Digits = last4Digits;
		
		this.setType (DataType.CREDIT_CARD);
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getTypeOfCard()
	{
		return this.typeOfCard;
	}
	
	public void setTypeOfCard(String typeOfCard)
	{
		this.typeOfCard = typeOfCard;
	}

	public String getCardName()
	{
		return this.cardName;
	}
	
	public void setCardName(String cardName)
	{
		this.cardName = cardName;
	}
	
	public CryptoCharArray getCardNumber()
	{
		return this.cryptoCardNumber;
	}
	
	public void setCardNumber(char []cardNumber)
	{
		// setSecureData drops any ciphertext, salt and IV, so the number stays unencrypted until
		// hideAllSecureData runs again.
		this.cryptoCardNumber.setSecureData(cardNumber);
		
		if (cardNumber.length >= 4)
		{
			this.setLast4Digits(cardNumber);
		}
	}
	
	public String getLast4Digits()
	{
		return this.last4Digits;
	}
	
	public void setLast4Digits (String last4Digits)
	{
		this.last4Digits = last4Digits;
	}
	
	/**
	 * Walks from the end, collecting up to four characters that are not '\0' and skipping '\0'
	 * padding; e.g. {'4','1','1','1','2','3','4','5','\0','\0'} gives "2345". Fewer than four such
	 * characters give a shorter string, and an all-'\0' array gives "".
	 */
	public void setLast4Digits(char []cardNumber)
	{
		StringBuilder sb = new StringBuilder();
		int numberOfDigitsSet = 0;
		
		for (int i = cardNumber.length - 1; i >= 0; --i)
		{
			
			// char is unsigned, so > 0 means any character other than '\0'.
			if (cardNumber[i] > 0 && numberOfDigitsSet < 4)
			{
				sb.insert(0, cardNumber[i]);
				++numberOfDigitsSet;
			}
			else if (numberOfDigitsSet >= 4)
			{
				break;
			}
		}
		
		this.last4Digits = sb.toString();
	}
	
	public CryptoCharArray getSecurityCode()
	{
		return this.cryptoSecurityCode;
	}
	
	public void setSecurityCode(char []securityCode)
	{
		this.cryptoSecurityCode.setSecureData(securityCode);
	}
	
	public String getExpirationMonth()
	{
		return this.expMonth;
	}
	
	public void setExpirationMonth(String expMonth)
	{
		this.expMonth = expMonth;
	}
	
	public String getExpirationYear()
	{
		return this.expYear;
	}
	
	public void setExpirationYear(String expYear)
	{
		this.expYear = expYear;
	}
	
	public String getStreetAddress()
	{
		return this.streetAddress;
	}
	
	public void setStreetAddress(String streetAddress)
	{
		this.streetAddress = streetAddress;
	}
	
	public String getStreetAddressLineTwo()
	{
		return this.streetAddressLineTwo;
	}
	
	public void setStreetAddressLineTwo(String streetAddressLineTwo)
	{
		this.streetAddressLineTwo = streetAddressLineTwo;
	}
	
	public String getCity()
	{
		return this.city;
	}
	
	public void setCity(String city)
	{
		this.city = city;
	}
	
	public String getState()
	{
		return this.state;
	}
	
	public void setState(String state)
	{
		this.state = state;
	}
	
	public String getZip()
	{
		return this.zip;
	}
	
	public void setZip(String zip)
	{
		this.zip = zip;
	}
	
	public String getShippingStreetAddress()
	{
		return this.shippingStreetAddress;
	}
	
	public void setShippingStreetAddress(String shippingStreetAddress)
	{
		this.shippingStreetAddress = shippingStreetAddress;
	}
	
	public String getShippingStreetAddressLineTwo()
	{
		return this.shippingStreetAddressLineTwo;
	}
	
	public void setShippingStreetAddressLineTwo(String shippingStreetAddressLineTwo)
	{
		this.shippingStreetAddressLineTwo = shippingStreetAddressLineTwo;
	}
	
	public String getShippingCity()
	{
		return this.shippingCity;
	}
	
	public void setShippingCity(String shippingCity)
	{
		this.shippingCity = shippingCity;
	}
	
	public String getShippingState()
	{
		return this.shippingState;
	}
	
	public void setShippingState(String shippingState)
	{
		this.shippingState = shippingState;
	}
	
	public String getShippingZip()
	{
		return this.shippingZip;
	}
	
	public void setShippingZip(String shippingZip)
	{
		this.shippingZip = shippingZip;
	}
	
	public boolean isShippingAddressSameAsBilling()
	{
		return this.isShippingAddressSameAsBilling;
	}
	
	public void setShippingAddressSameAsBilling(boolean isShippingAddressSameAsBilling)
	{
		this.isShippingAddressSameAsBilling = isShippingAddressSameAsBilling;
	}
	
	public String getFirstName()
	{
		return this.firstName;
	}
	
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}
	
	public String getLastName()
	{
		return this.lastName;
	}
	
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}
	
	public String getShippingFirstName()
	{
		return this.shippingFirstName;
	}
	
	public void setShippingFirstName(String shippingFirstName)
	{
		this.shippingFirstName = shippingFirstName;
	}
	
	public String getShippingLastName()
	{
		return this.shippingLastName;
	}
	
	public void setShippingLastName(String shippingLastName)
	{
		this.shippingLastName = shippingLastName;
	}
	
	public String getEmail()
	{
		return this.email;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public String getPhone()
	{
		return this.phone;
	}
	
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	
	/**
	 * Matches exact, case-sensitive card type names; any other name returns -1, and a null
	 * typeOfCard throws NullPointerException.
	 */
	public int getCardTypeDrawableId ()
	{
		return this.typeOfCard.equals("Visa") ? R.drawable.cc_visa_icon : 
			   this.typeOfCard.equals("American Express") ? R.drawable.cc_amex_icon :
			   this.typeOfCard.equals("MasterCard") ? R.drawable.cc_mc_icon :
			   this.typeOfCard.equals("Discover Card") ? R.drawable.cc_discover_icon :
			   this.typeOfCard.equals("Diners Club") ? R.drawable.cc_diners_icon :
			   this.typeOfCard.equals("JCB") ? R.drawable.cc_jcb_icon : -1;
	}
	
	/**
	 * Returns the index of typeOfCard in the credit_card_types string array resource, or -1 when
	 * it is not listed; the first equal entry wins.
	 */
	public int getCardTypeSpinnerPosition (Context context)
	{
		int returnVal = -1;
		
		String cardTypes[] = context.getResources().getStringArray(R.array.credit_card_types);
		
		for (int i = 0; i < cardTypes.length; ++i)
		{
			if (cardTypes[i].equals (this.typeOfCard))
			{
				returnVal = i;
				break;
			}
		}
		
		return returnVal;
	}
	
	/**
	 * True only when both the number and the security code are encrypted; one hidden and one shown
	 * counts as not hidden.
	 */
	public boolean isAllSecureDataHidden ()
	{
		return this.cryptoCardNumber.isEncrypted() && this.cryptoSecurityCode.isEncrypted();
	}
	
	/**
	 * Encrypts whichever of the two fields is still plaintext. An exception is printed and not
	 * rethrown, and the number may already be encrypted when the security code fails, so
	 * isAllSecureDataHidden tells the caller the resulting state.
	 */
	public void hideAllSecureData (byte[] key)
	{
		try
		{
			if (!this.cryptoCardNumber.isEncrypted()) this.cryptoCardNumber.encrypt(key);
			if (!this.cryptoSecurityCode.isEncrypted()) this.cryptoSecurityCode.encrypt(key);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Decrypts whichever field is encrypted, passing char[].class as the element type; failures
	 * are printed and not rethrown, as in hideAllSecureData.
	 */
	public void showAllSecureData (byte[] key)
	{
		try
		{
			if (this.cryptoCardNumber.isEncrypted()) this.cryptoCardNumber.decrypt(key, char[].class);
			if (this.cryptoSecurityCode.isEncrypted()) this.cryptoSecurityCode.decrypt(key, char[].class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares card numbers only, and null or any other type gives false. Each side is decrypted
	 * with the PinManager session key only if both of its fields are hidden, so an object with
	 * just one field hidden must already show its number. hideAllSecureData then runs on both, so
	 * calling equals leaves both objects encrypted.
	 */
	@Override
	public boolean equals(Object o) {
		boolean areEqual = false;
		
		if (o instanceof CreditCardSecureData)
		{
			CreditCardSecureData c = (CreditCardSecureData)o;
			
			if (c.isAllSecureDataHidden()) c.showAllSecureData(PinManager.getInstance().getSessionKey ());
			if (this.isAllSecureDataHidden()) this.showAllSecureData(PinManager.getInstance().getSessionKey ());
			
			char[] thisCardNumber = this.getCardNumber().getSecureData();
			char[] thatCardNumber = c.getCardNumber().getSecureData();
			
			// areEqual starts false and becomes true only inside the loop, so numbers of different
			// length, or two empty numbers, compare unequal; e.g. "1234" against "1235" ends false
			// at index 3.
			if (thisCardNumber.length == thatCardNumber.length)
			{
				for (int i = 0; i < thisCardNumber.length; ++i)
				{
					if (thisCardNumber[i] != thatCardNumber[i])
					{
						areEqual = false;
						break;
					}
					else
					{
						areEqual = true;
					}
				}
			}
			
			c.hideAllSecureData(PinManager.getInstance().getSessionKey());
			this.hideAllSecureData(PinManager.getInstance().getSessionKey());
		}
		
		return areEqual;
	}
	
	@Override
	public int compareTo(Object other) {
		// Comparable is raw, so the argument is cast, and a non-CreditCardSecureData throws
		// ClassCastException; a null description throws NullPointerException. Ordering uses the
		// case-sensitive description while equals uses card numbers, so the two can disagree.
		CreditCardSecureData that = (CreditCardSecureData)other;
		return this.getDescription().compareTo (that.getDescription());
	}

}
