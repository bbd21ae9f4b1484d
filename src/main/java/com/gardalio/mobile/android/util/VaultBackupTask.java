/*
 * Backs up and restores a vault of site logins and payment cards as one XML text, as an abstract
 * background task. exportBackup reveals each record's secure fields with the session key and
 * writes them under Sites and Cards. importBackup reads the same layout back and hands each
 * rebuilt account or card to onAccountParsed or onCardParsed. saveAccount and saveCreditCard store
 * a record and then give it a number suffix picked from the names already stored. Progress strings
 * drive a progress dialog or a failure event, and a colon-joined count string at the end becomes a
 * success event. encryptText and decryptText wrap CryptoHelper with a 32-byte key built from the
 * session key.
 */
package com.gardalio.mobile.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.Xml;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.gardalio.mobile.android.bizdata.AccountManager;
import com.gardalio.mobile.android.bizdata.AccountSecureData;
import com.gardalio.mobile.android.bizdata.CategoryType;
import com.gardalio.mobile.android.bizdata.CreditCardManager;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;
import com.gardalio.mobile.android.bizdata.LoginElementData;
import com.gardalio.mobile.android.bizdata.LoginPageData;
import com.gardalio.mobile.android.items.ItemAction;
import com.gardalio.mobile.android.fastpay.PartnerAccountFragment;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.interfaces.EventHandler;
import com.gardalio.mobile.android.security.CryptoHelper;
import com.gardalio.mobile.android.security.PinManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Progress values and the final result are both Strings: progress carries dialog commands or an
 * error message, and the result carries the change counts.
 */
public abstract class VaultBackupTask extends BackgroundTask<Void,String,String> {

	/**
	 * Written into the Version element of every export; importBackup never reads it back.
	 */
	private final String version = "1.0";	
	/**
	 * Must be a SherlockFragmentActivity, because handleProgress casts it to one to show and
	 * dismiss the dialog.
	 */
	private Activity activity;
	/**
	 * Receives one FAILURE event per error message and one SUCCESS event per non-empty result.
	 */
	private EventHandler listener;
	/**
	 * Passed unchanged as the last argument of the SUCCESS event.
	 */
	private String label;
	
	public VaultBackupTask(Activity activity,EventHandler listener,String label){
		this.activity = activity;
		this.listener = listener;
		this.label = label;
	}
	
	/**
	 * Two fixed strings open and close the "Syncing..." dialog, and only the first element of the
	 * progress array is read.
	 */
	protected void handleProgress(String... progress){
		if(progress[0].equals("ProgressStart")) {
			DialogHelper.showProgress((SherlockFragmentActivity)activity,"Syncing...");
		} else if(progress[0].equals("ProgressStop")){
			DialogHelper.dismissProgress((SherlockFragmentActivity)activity);
		} else {
			// Any other string counts as an error message, sent with -1 for all four counts.
			listener.handleEvent(
					ItemAction.FAILURE,
					-1, -1, -1, -1, progress[0]);
		}
	}
	
	/**
	 * Reports the colon-separated counts in the result to the listener
	 * @param result four colon-separated counts; ignored when empty
	 */
	@Override
	protected void onPostExecute(String result) {
		if(result.length() > 0){
			// For example "3:0:12:4" gives aChange 3, cChange 0, aTotal 12 and cTotal 4, in that
			// order.
			String[] results = result.split(":");
			// results should hold four counts
			int aChange,cChange,aTotal,cTotal;
			aChange = Integer.parseInt(results[0]);
			cChange = Integer.parseInt(results[1]);
			aTotal = Integer.parseInt(results[2]);
			cTotal = Integer.parseInt(results[3]);
			listener.handleEvent(
					ItemAction.SUCCESS, aChange, cChange, aTotal, cTotal, getLabel());
		}
	}
	
	public void importBackup(String importData) throws IOException {
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// backups carry no DOCTYPE; refusing it keeps external entities out
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser does not support the feature
			}
    		DocumentBuilder db = dbf.newDocumentBuilder();
    		// The text is handed to the parser as UTF-8 bytes.
    		Document doc = db.parse(new ByteArrayInputStream(importData.getBytes("UTF-8")));
    		
    		// Normalizing merges adjacent text nodes, so each getFirstChild() below returns an
    		// element's whole text and not just its first piece.
    		doc.getDocumentElement().normalize();
    		
    		// Sites are searched in the whole document and handled in document order, each
    		// producing at most one onAccountParsed call.
    		NodeList sites = doc.getElementsByTagName("Site");
    		for(int siteNum = 0; siteNum < sites.getLength(); ++siteNum) {
    			Element site = (Element) sites.item(siteNum);
    			
    			NodeList categoryTypes = site.getElementsByTagName("Type");
    			CategoryType categoryType;
    			// A site whose Type, DatabaseId, Name or Url element is empty is skipped without
    			// any callback.
    			if(((Element)categoryTypes.item(0)).getFirstChild()!=null){
    				categoryType = CategoryType.getAccountCategoryTypeFromXMLString((((Element)categoryTypes.item(0)).getFirstChild().getNodeValue()));
    			} else {
    				continue;
    			}
    			
    			// Partner sites are skipped, just as exportBackup never writes them.
    			if(categoryType==CategoryType.PARTNER) {
    				continue;
    			}
    			
    			NodeList dbIds = site.getElementsByTagName("DatabaseId");
    			int dbId;
    			if(((Element)dbIds.item(0)).getFirstChild()!=null){
    				// A non-numeric DatabaseId throws NumberFormatException, which is unchecked
    				// and leaves this method without being turned into an IOException.
    				dbId = Integer.parseInt((((Element)dbIds.item(0)).getFirstChild().getNodeValue()));
    			} else {
    				continue;
    			}
    			
    			NodeList names = site.getElementsByTagName("Name");
    			String name;
    			if(((Element)names.item(0)).getFirstChild()!=null) {
    				name = ((Element)names.item(0)).getFirstChild().getNodeValue();
    			} else {
    				continue;
    			}
    			
    			NodeList urls = site.getElementsByTagName("Url");
    			String url;
    			if(((Element)urls.item(0)).getFirstChild()!=null) {
    				url = ((Element)urls.item(0)).getFirstChild().getNodeValue();
    				// Turns the marker written by exportBackup back into "&".
    				url = url.replace("$$escapeamp$$", "&");
    			} else {
    				continue;
    			}

    			// Only direct children of the first LoginPages are walked; the instanceof check
    			// below drops the whitespace text nodes between elements.
    			NodeList loginPages = ((Element)site.getElementsByTagName("LoginPages").item(0)).getChildNodes();
    			ArrayList<LoginPageData> loginPageList = new ArrayList<LoginPageData>(urls.getLength());
    			String userName = "";
    			String password = "";
    			
    			for(int loginPageNum = 0; loginPageNum < loginPages.getLength(); ++loginPageNum){
    				Node loginPage = loginPages.item(loginPageNum);
    				if(loginPage instanceof Element) {
    					Element loginPageElement = (Element)loginPage;
    					
    					LoginPageData loginPageData = new LoginPageData();
    					
    					NodeList loginElements = ((Element)loginPageElement.getElementsByTagName("LoginElements").item(0)).getChildNodes();
    					for(int elementNum = 0; elementNum < loginElements.getLength(); ++elementNum){
    						Node loginElement = loginElements.item(elementNum);
    						if(loginElement instanceof Element){
    							Element loginElementElement = (Element)loginElement;
    							
    							Node inputTypeNode, valNode, pathNode;
    							String inputType,val,path;
    							
    							// Empty InputType, Value or Path elements become "" rather than
    							// null, so the null checks below never fail.
    							if((inputTypeNode = ((Element)loginElementElement.getElementsByTagName("InputType").item(0)).getFirstChild())!=null){
    								inputType = inputTypeNode.getNodeValue();
    							} else {
    								inputType = "";
    							}
    							
    							if((valNode = ((Element)loginElementElement.getElementsByTagName("Value").item(0)).getFirstChild())!=null){
    								val = valNode.getNodeValue();
    							} else {
    								val = "";
    							}
    							
    							if((pathNode = ((Element)loginElementElement.getElementsByTagName("Path").item(0)).getFirstChild())!=null){
    								path = pathNode.getNodeValue();
    							} else {
    								path = "";
    							}
    							
    							// Only the first password value and the first text, tel, email or
    							// number value are kept. For inputs text "ann", password "pw1",
    							// password "pw2", userName is "ann" and password is "pw1".
    							if(inputType!=null && inputType.equals("password") && password.length() == 0){
    								password = val;
    							} else if(inputType!=null && (inputType.equals("text") || inputType.equals("tel") || inputType.equals("email") || inputType.equals("number")) && userName.length() == 0){
    								userName = val;
    							}
    							
    							// Every element is kept with its own stored value, including the
    							// ones whose value was also taken as user name or password.
    							LoginElementData element = new LoginElementData();
    							element.setInputType(inputType);
    							element.setXPath(path);
    							element.setXPathValue(val);
    							loginPageData.addLoginElement(element);
    							
    						}
    					}
    					
    					loginPageList.add(loginPageData);
    					
    				}
    			}
    			
    			// A site with no matching inputs gets empty user name and password arrays.
    			AccountSecureData asd = new AccountSecureData(dbId,url,name,categoryType, loginPageList, userName.toCharArray(), password.toCharArray());
    			
    			onAccountParsed(asd);
    			
    			// Set once for each account handed over.
    			PartnerAccountFragment.accountsChanged = true;
    		}
    		
    		// Cards are read only after all sites have been handed over.
    		NodeList cards = doc.getElementsByTagName("Card");
    		for(int cardNum = 0; cardNum < cards.getLength(); ++cardNum) {
    			Element card = (Element) cards.item(cardNum);
    			
    			String displayName;
    			NodeList displayNames = card.getElementsByTagName("DisplayName");
    			if(((Element)displayNames.item(0)).getFirstChild()==null || (displayName = ((Element)displayNames.item(0)).getFirstChild().getNodeValue())==null){
    				displayName = "";
    			}
    			// drop a trailing " - 1234" style suffix
    			displayName = displayName.replaceFirst(" ?- ?[0-9][0-9][0-9][0-9]", "");
    			
    			String cardType;
    			NodeList cardTypes = card.getElementsByTagName("CardType");
    			if(((Element)cardTypes.item(0)).getFirstChild()==null || (cardType = ((Element)cardTypes.item(0)).getFirstChild().getNodeValue())==null){
    				cardType = "";
    			}
    			
    			// A 16-char buffer that copyChars fills; a number longer than 16 chars leaves it
    			// all zeros.
    			char[] cardNumber = new char[16];
    			NodeList cardNumberNodes = card.getElementsByTagName("CardNumber");
    			if(((Element)cardNumberNodes.item(0)).getFirstChild()!=null){
    				String cn = ((Element)cardNumberNodes.item(0)).getFirstChild().getNodeValue();
    				if(cn!=null){
    					copyChars(cardNumber, cn.toCharArray());
    				}
    			}
    			
    			String firstName;
    			// getElementsByTagName searches all descendants in document order, so item(0) is
    			// the card-level FirstName only while it comes before the BillingAddress and
    			// ShippingAddress blocks, as exportBackup writes it.
    			NodeList firstNames = card.getElementsByTagName("FirstName");
    			if(((Element)firstNames.item(0)).getFirstChild()==null || (firstName = ((Element)firstNames.item(0)).getFirstChild().getNodeValue())==null){
    				firstName = "";
    			}
    			
    			String middleName;
    			NodeList middleNames = card.getElementsByTagName("MiddleName");
    			if(((Element)middleNames.item(0)).getFirstChild()==null || (middleName = ((Element)middleNames.item(0)).getFirstChild().getNodeValue())==null){
    				middleName = "";
    			}
    			
    			String lastName;
    			NodeList lastNames = card.getElementsByTagName("LastName");
    			if(((Element)lastNames.item(0)).getFirstChild()==null || (lastName = ((Element)lastNames.item(0)).getFirstChild().getNodeValue())==null){
    				lastName = "";
    			}
    			
    			// A space follows only a non-empty part: "Ann", "", "Lee" gives "Ann Lee", and "",
    			// "", "Ann Lee" gives "Ann Lee", which is what exportBackup's layout produces.
    			String cardName = firstName + (firstName.length() > 0 ? " " : "") + middleName + (middleName.length() > 0 ? " " : "") + lastName;
    			
    			char[] securityCode = new char[4];
    			NodeList securityCodes = card.getElementsByTagName("SecurityCode");
    			if(((Element)securityCodes.item(0)).getFirstChild()!=null){
    				String sc = ((Element)securityCodes.item(0)).getFirstChild().getNodeValue();
    				if(sc!=null){
    					// Unlike the card number, the code's chars replace the 4-char buffer
    					// whatever their length.
    					securityCode = sc.toCharArray();
    				}
    			}
    			
    			String expiryMonth;
    			NodeList expiryMonths = card.getElementsByTagName("ExpiryMonth");
    			if(((Element)expiryMonths.item(0)).getFirstChild()==null || (expiryMonth = ((Element)expiryMonths.item(0)).getFirstChild().getNodeValue())==null){
    				expiryMonth = "";
    			} else {
    				// Padded to two digits, so "3" or " 3 " becomes "03". Non-numeric text is kept
    				// as it is.
    				try {
    					expiryMonth = String.format("%02d",Integer.parseInt(expiryMonth.trim()));
    				} catch (NumberFormatException e) {
    				}
    			}
    			
    			String expiryYear;
    			NodeList expiryYears = card.getElementsByTagName("ExpiryYear");
    			if(((Element)expiryYears.item(0)).getFirstChild()==null || (expiryYear = ((Element)expiryYears.item(0)).getFirstChild().getNodeValue())==null){
    				expiryYear = "";
    			} else {
    				// Padded to four digits, so "25" becomes "0025" and "2025" stays the same.
    				// Non-numeric text is kept as it is.
    				try {
    					expiryYear = String.format("%04d",Integer.parseInt(expiryYear.trim()));
    				} catch (NumberFormatException e) {
    				}
    			}
    			
    			String email;
    			// exportBackup nests Email and PhoneNumber inside CardContacts; the descendant
    			// search still finds them.
    			NodeList emails = card.getElementsByTagName("Email");
    			if(((Element)emails.item(0)).getFirstChild()==null || (email = ((Element)emails.item(0)).getFirstChild().getNodeValue())==null){
    				email = "";
    			}
    			
    			String phone;
    			NodeList phones = card.getElementsByTagName("PhoneNumber");
    			if(((Element)phones.item(0)).getFirstChild()==null || (phone = ((Element)phones.item(0)).getFirstChild().getNodeValue())==null){
    				phone = "";
    			}
    			
    			// Lookups below are scoped to the first BillingAddress, so its FirstName and
    			// LastName are not confused with the card-level ones.
    			Element billingAddress = (Element) card.getElementsByTagName("BillingAddress").item(0);

    			String billingFirstName;
    			NodeList billingFirstNames = billingAddress.getElementsByTagName("FirstName");
    			if(((Element)billingFirstNames.item(0)).getFirstChild()==null || (billingFirstName = ((Element)billingFirstNames.item(0)).getFirstChild().getNodeValue())==null){
    				billingFirstName = "";
    			}
    			
    			String billingLastName;
    			NodeList billingLastNames = billingAddress.getElementsByTagName("LastName");
    			if(((Element)billingLastNames.item(0)).getFirstChild()==null || (billingLastName = ((Element)billingLastNames.item(0)).getFirstChild().getNodeValue())==null){
    				billingLastName = "";
    			}

    			String billingStreetAddress;
    			NodeList billingStreetAddresses = billingAddress.getElementsByTagName("StreetAddress1");
    			if(((Element)billingStreetAddresses.item(0)).getFirstChild()==null || (billingStreetAddress = ((Element)billingStreetAddresses.item(0)).getFirstChild().getNodeValue())==null){
    				billingStreetAddress = "";
    			}

    			String billingStreetAddressLineTwo;
    			NodeList billingStreetAddressLinesTwo = billingAddress.getElementsByTagName("StreetAddress2");
    			if(((Element)billingStreetAddressLinesTwo.item(0)).getFirstChild()==null || (billingStreetAddressLineTwo = ((Element)billingStreetAddressLinesTwo.item(0)).getFirstChild().getNodeValue())==null){
    				billingStreetAddressLineTwo = "";
    			}

    			String billingCity;
    			NodeList billingCities = billingAddress.getElementsByTagName("City");
    			if(((Element)billingCities.item(0)).getFirstChild()==null || (billingCity = ((Element)billingCities.item(0)).getFirstChild().getNodeValue())==null){
    				billingCity = "";
    			}

    			String billingState;
    			NodeList billingStates = billingAddress.getElementsByTagName("State");
    			if(((Element)billingStates.item(0)).getFirstChild()==null || (billingState = ((Element)billingStates.item(0)).getFirstChild().getNodeValue())==null){
    				billingState = "";
    			} else {
    				billingState = billingState.trim();
    			}

    			String billingZipcode;
    			NodeList billingZipcodes = billingAddress.getElementsByTagName("Zipcode");
    			if(((Element)billingZipcodes.item(0)).getFirstChild()==null || (billingZipcode = ((Element)billingZipcodes.item(0)).getFirstChild().getNodeValue())==null){
    				billingZipcode = "";
    			} else {
    				billingZipcode = billingZipcode.trim();
    			}
    			
    			Element shippingAddress = (Element) card.getElementsByTagName("ShippingAddress").item(0);

    			String shippingFirstName;
    			NodeList shippingFirstNames = shippingAddress.getElementsByTagName("FirstName");
    			// Only the shipping first and last names are checked for a missing element; the
    			// other shipping fields expect each element to be present.
    			if(shippingFirstNames == null || shippingFirstNames.getLength() <= 0 || ((Element)shippingFirstNames.item(0)).getFirstChild()==null || (shippingFirstName = ((Element)shippingFirstNames.item(0)).getFirstChild().getNodeValue())==null){
    				shippingFirstName = "";
    			}
    			
    			String shippingLastName;
    			NodeList shippingLastNames = shippingAddress.getElementsByTagName("LastName");
    			if(shippingLastNames == null || shippingLastNames.getLength() <= 0 || ((Element)shippingLastNames.item(0)).getFirstChild()==null || (shippingLastName = ((Element)shippingLastNames.item(0)).getFirstChild().getNodeValue())==null){
    				shippingLastName = "";
    			}

    			String shippingStreetAddress;
    			NodeList shippingStreetAddresses = shippingAddress.getElementsByTagName("StreetAddress1");
    			if(((Element)shippingStreetAddresses.item(0)).getFirstChild()==null || (shippingStreetAddress = ((Element)shippingStreetAddresses.item(0)).getFirstChild().getNodeValue())==null){
    				shippingStreetAddress = "";
    			}

    			String shippingStreetAddressLineTwo;
    			NodeList shippingStreetAddressLinesTwo = shippingAddress.getElementsByTagName("StreetAddress2");
    			if(((Element)shippingStreetAddressLinesTwo.item(0)).getFirstChild()==null || (shippingStreetAddressLineTwo = ((Element)shippingStreetAddressLinesTwo.item(0)).getFirstChild().getNodeValue())==null){
    				shippingStreetAddressLineTwo = "";
    			}

    			String shippingCity;
    			NodeList shippingCities = shippingAddress.getElementsByTagName("City");
    			if(((Element)shippingCities.item(0)).getFirstChild()==null || (shippingCity = ((Element)shippingCities.item(0)).getFirstChild().getNodeValue())==null){
    				shippingCity = "";
    			}

    			String shippingState;
    			NodeList shippingStates = shippingAddress.getElementsByTagName("State");
    			if(((Element)shippingStates.item(0)).getFirstChild()==null || (shippingState = ((Element)shippingStates.item(0)).getFirstChild().getNodeValue())==null){
    				shippingState = "";
    			} else {
    				shippingState = shippingState.trim();
    			}

    			String shippingZipcode;
    			NodeList shippingZipcodes = shippingAddress.getElementsByTagName("Zipcode");
    			if(((Element)shippingZipcodes.item(0)).getFirstChild()==null || (shippingZipcode = ((Element)shippingZipcodes.item(0)).getFirstChild().getNodeValue())==null){
    				shippingZipcode = "";
    			} else {
    				shippingZipcode = shippingZipcode.trim();
    			}

    			// One CreditCardSecureData is built per Card element, in document order.
    			onCardParsed(
    					new CreditCardSecureData(displayName, cardType, cardName, cardNumber, securityCode, expiryMonth, expiryYear, email, phone, 
    					billingFirstName, billingLastName, billingStreetAddress, billingStreetAddressLineTwo, billingCity, billingState, billingZipcode,
    					false,
    					shippingFirstName, shippingLastName, shippingStreetAddress, shippingStreetAddressLineTwo, shippingCity, shippingState, shippingZipcode)
    			);
    		}
    		
		} catch (SAXException e) {
			// Parse and read errors reach the caller as an IOException, so it saves none of the
			// accounts and cards handed over before the error.
			throw new IOException(e);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		
	}
	
	// copies from into to and zero-fills the rest; does nothing if from does not fit
	private void copyChars(char[] to, char[] from){
    	// Copies only when from fits: "4111" into a 16-char buffer gives those 4 chars followed by
    	// 12 zero chars.
    	if(!(to.length<from.length)){
    		int i = 0;
    		for(i = 0; i < from.length; ++i){
    			to[i] = from[i];
    		}
    		for(;i<to.length;++i){
    			to[i] = 0;
    		}
    	}
	}
	
	/**
	 * Called once for each site that passes the checks in importBackup.
	 */
	public abstract void onAccountParsed(AccountSecureData asd);
	/**
	 * Called once for each Card element in importBackup.
	 */
	public abstract void onCardParsed(CreditCardSecureData csd);
	
	/**
	 * Builds the whole backup as one string in memory; the layout matches what importBackup reads.
	 */
	protected String exportBackup(List<AccountSecureData> accounts,List<CreditCardSecureData> cards){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		String output = null;
		
		try {
			serializer.setOutput(writer);
			// Passing null for standalone leaves that attribute out of the XML declaration.
			serializer.startDocument("UTF-8", null);
			serializer.startTag("", "IDVaultBackupPhone");
			// The namespace declarations are written as ordinary attributes on the root element.
			serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
			
			serializer.startTag("", "Version");
			serializer.text(version);
			serializer.endTag("", "Version");
			
			serializer.startTag("", "Sites");
						
			for(AccountSecureData asd : accounts) {
				
				// Every account is revealed with the session key, partner ones included, before
				// the partner check, and nothing here hides them again.
				if(asd.isAllSecureDataHidden()){
					asd.showAllSecureData(PinManager.getInstance().getSessionKey());
				}
				
				if(asd.getCategoryType() != CategoryType.PARTNER) {
					serializer.startTag("", "Site");
							
						serializer.startTag("", "DatabaseId");
							serializer.text(""+asd.getDatabaseId());
						serializer.endTag("", "DatabaseId");
						
						serializer.startTag("", "Name");
							serializer.text(asd.getName());
						serializer.endTag("", "Name");
						
						serializer.startTag("", "Url");
							String url = asd.getUrl().getSecureData();
							// A bare & is mapped first, so "&amp" never survives to the second
							// replace. Import maps the marker back to a single "&".
							url = url.replace("&","$$escapeamp$$");
							url = url.replace("&amp", "$$escapeamp$$");
							serializer.text(url);
						serializer.endTag("", "Url");
						
						serializer.startTag("", "Type");
							serializer.text(asd.getCategoryType().getNameOfCategoryType());
						serializer.endTag("", "Type");
						
						serializer.startTag("", "LoginPages");
						
							for(LoginPageData lpd : asd.getLoginPages()){
								serializer.startTag("", "LoginPage");
									serializer.startTag("", "LoginElements");
										for(LoginElementData led : lpd.getLoginElements()) {
											serializer.startTag("", "LoginElement");
												serializer.startTag("", "InputType");
													serializer.text(led.getInputType());
												serializer.endTag("", "InputType");
												
												String out="";
												serializer.startTag("", "Value");
													// Password and text-like inputs take the account's
													// current password or user name rather than the
													// value stored on the element, so edits to the
													// account reach the backup; other inputs keep their
													// stored value, or "" when it is null.
													if(led.getInputType().equals("password")){
														out = new String(asd.getPassword().getSecureData());
													} else if(led.getInputType().equals("text") || led.getInputType().equals("email") || led.getInputType().equals("tel") || led.getInputType().equals("number")){
														out = new String(asd.getUsername().getSecureData());
													} else {
														if(led.getXPathValue()!=null){
															out = led.getXPathValue();
														}
													}
													serializer.text(out);
												serializer.endTag("", "Value");
												
												serializer.startTag("", "Path");
													serializer.text(led.getXPath());
												serializer.endTag("", "Path");
												
											serializer.endTag("", "LoginElement");
										}
									serializer.endTag("", "LoginElements");
								serializer.endTag("", "LoginPage");
							}
						
						serializer.endTag("", "LoginPages");
					serializer.endTag("", "Site");
				}
			}
			
			serializer.endTag("", "Sites");
			
			serializer.startTag("", "Cards");
			
    		for(CreditCardSecureData csd : cards){
    			if(csd.isAllSecureDataHidden()){
    				csd.showAllSecureData(PinManager.getInstance().getSessionKey());
    			}
    			
    			serializer.startTag("", "Card");
    			
    				serializer.startTag("", "DisplayName");
    					serializer.text(csd.getDescription());
    				serializer.endTag("", "DisplayName");
    				
    				serializer.startTag("", "CardType");
    					serializer.text(csd.getTypeOfCard());
    				serializer.endTag("", "CardType");
    				
    				String[] tsa = csd.getCardName().split(" ");
    				String val = "";
    				
					// first and middle name stay empty; the whole card name goes into LastName
					serializer.startTag("", "FirstName");
						val = tsa[0];
					serializer.endTag("", "FirstName");
					
					if(tsa.length > 2) {
						val = "";
						for(int i = 1; i < tsa.length - 1; ++i){
							val += (val.length() > 0 ? " " : "") + tsa[i].trim();
						}
					}
					serializer.startTag("", "MiddleName");
					serializer.endTag("", "MiddleName");
					
					if(tsa.length > 1) {
						val = tsa[tsa.length-1];
					}
					serializer.startTag("", "LastName");
						// Because FirstName and MiddleName stay empty, importBackup's join gives
						// back exactly this card name.
						serializer.text(csd.getCardName());
					serializer.endTag("", "LastName");
				
    				serializer.startTag("", "CardNumber");
    					// trim also strips the zero chars that pad the 16-char buffer, so a
    					// 15-digit number is written without its trailing zero.
    					serializer.text(new String(csd.getCardNumber().getSecureData()).trim());
    				serializer.endTag("", "CardNumber");
    				
    				serializer.startTag("", "SecurityCode");
						serializer.text(new String(csd.getSecurityCode().getSecureData()).trim());
					serializer.endTag("", "SecurityCode");
    				
    				serializer.startTag("", "ExpiryMonth");
    					serializer.text(csd.getExpirationMonth());
    				serializer.endTag("", "ExpiryMonth");
    				
    				serializer.startTag("", "ExpiryYear");
						serializer.text(csd.getExpirationYear());
					serializer.endTag("", "ExpiryYear");
    				
    				// Phone and email are grouped in CardContacts, while billing and shipping
    				// fields sit in their own address elements.
    				serializer.startTag("", "CardContacts");
						serializer.startTag("", "PhoneNumber");
							serializer.text(csd.getPhone());
						serializer.endTag("", "PhoneNumber");
						
						serializer.startTag("", "Email");
							serializer.text(csd.getEmail());
						serializer.endTag("", "Email");
					serializer.endTag("", "CardContacts");
					
					serializer.startTag("", "BillingAddress");
					
						serializer.startTag("", "FirstName");
							serializer.text(csd.getFirstName());
						serializer.endTag("", "FirstName");
						
						serializer.startTag("", "LastName");
							serializer.text(csd.getLastName());
						serializer.endTag("", "LastName");
						
						serializer.startTag("", "StreetAddress1");
							serializer.text(csd.getStreetAddress());
						serializer.endTag("", "StreetAddress1");
						
						serializer.startTag("", "StreetAddress2");
							serializer.text(csd.getStreetAddressLineTwo());
						serializer.endTag("", "StreetAddress2");
						
						serializer.startTag("", "City");
							serializer.text(csd.getCity());
						serializer.endTag("", "City");
						
						serializer.startTag("", "State");
							serializer.text(csd.getState());
						serializer.endTag("", "State");
						
						serializer.startTag("", "Zipcode");
							serializer.text(csd.getZip());
						serializer.endTag("", "Zipcode");
						
					serializer.endTag("", "BillingAddress");
					
					serializer.startTag("", "ShippingAddress");
						
						serializer.startTag("", "FirstName");
							serializer.text(csd.getShippingFirstName());
						serializer.endTag("", "FirstName");
						
						serializer.startTag("", "LastName");
							serializer.text(csd.getShippingLastName());
						serializer.endTag("", "LastName");
						
						serializer.startTag("", "StreetAddress1");
							serializer.text(csd.getShippingStreetAddress());
						serializer.endTag("", "StreetAddress1");
						
						serializer.startTag("", "StreetAddress2");
							serializer.text(csd.getShippingStreetAddressLineTwo());
						serializer.endTag("", "StreetAddress2");
						
						serializer.startTag("", "City");
							serializer.text(csd.getShippingCity());
						serializer.endTag("", "City");
						
						serializer.startTag("", "State");
							serializer.text(csd.getShippingState());
						serializer.endTag("", "State");
						
						serializer.startTag("", "Zipcode");
							serializer.text(csd.getShippingZip());
						serializer.endTag("", "Zipcode");
					
					serializer.endTag("", "ShippingAddress");
					
    			serializer.endTag("", "Card");
    		}
						
    		serializer.endTag("", "Cards");
			
			serializer.endTag("", "IDVaultBackupPhone");
			serializer.endDocument();
    		// Stays null when serialization fails, and that null is what the caller gets.
    		output = writer.toString();
    		
		} catch (IOException e) {
			// The error is only printed; the caller sees it as a null result.
			e.printStackTrace();
		}
		
		return output;
	}
	
	protected String decryptText(byte[] encryptedData,char[] sessionKey){
		// Each session-key char is cast to a byte, keeping its low 8 bits. Key "abc" gives the
		// bytes of 'a', 'b', 'c' and 29 zero bytes, and chars past the 32nd are ignored.
		byte[] key = new byte[32];
		for(int i = 0; i < key.length; ++i){
			if(i < sessionKey.length){
				key[i] = (byte) sessionKey[i];
			} else {
				key[i] = 0;
			}
		}
		
		byte[] data = CryptoHelper.decrypt(key, encryptedData, true);
		
		// A null result from CryptoHelper is passed on as null; otherwise the bytes become a
		// String in the platform default charset.
		return data!=null ? new String(data) : null;
	}
	
	protected byte[] encryptText(String text,char[] sessionKey){
		// Same 32-byte key as decryptText builds, so the two round-trip with the same session key.
		byte[] key = new byte[32];
		for(int i = 0; i < key.length; ++i){
			if(i < sessionKey.length){
				key[i] = (byte) sessionKey[i];
			} else {
				key[i] = 0;
			}
		}
		
		// Uses the platform default charset, matching the decoding in decryptText.
		return CryptoHelper.encrypt(key, text.getBytes());
	}
	
	protected void saveAccount(AccountSecureData asd){
		// The renaming step runs only when the first save returns 1; otherwise the account stays
		// as first saved.
		if(AccountManager.getInstance().saveAccount(asd,PinManager.getInstance().getSessionKey())==1){
			List<AccountSecureData> accounts = AccountManager.getInstance().getAllAccounts();
			List<Integer> idx = new ArrayList<Integer>();
			String name = condenseName(asd.getName().trim());
			// Matches the base name alone or followed by a space and digits, ignoring case: for
			// base "Bank", "bank" and "Bank 2" match but "Bank Two" does not.
			Pattern val = Pattern.compile("^"+Pattern.quote(name)+"($|[ ][0-9]*)", Pattern.CASE_INSENSITIVE);
			for(AccountSecureData asdTmp : accounts){
				if(val.matcher(asdTmp.getName().trim()).matches()){
					int i = parseSuffix(asdTmp.getName().trim());
					if(!idx.contains(i)){
						idx.add(i);
					}
				}
			}
			// With stored names "Bank" and "Bank 2", the suffixes are [0, 2] and the result is 1,
			// so the account becomes "Bank 1".
			int result = nextFreeSuffix(idx);
			asd.setName((result > 0) ? (name + " " + result) : name);
			// Saved a second time so the store holds the suffixed name.
			AccountManager.getInstance().saveAccount(asd, PinManager.getInstance().getSessionKey());
			// Tells the partner account screen that the account list changed.
			PartnerAccountFragment.accountsChanged=true;
		}
	}
	
	protected void saveCreditCard(CreditCardSecureData csd){
		// Same renaming as saveAccount, applied to the card description.
		if(CreditCardManager.getInstance().saveCard(csd,PinManager.getInstance().getSessionKey())==1){
			List<CreditCardSecureData> cards = CreditCardManager.getInstance().getAllCards();
			List<Integer> idx = new ArrayList<Integer>();
			String name = condenseName(csd.getDescription().trim());
			AppLog.logError("Condensed Name: " + name);
			Pattern val = Pattern.compile("^"+Pattern.quote(name)+"($|[ ][0-9]*)", Pattern.CASE_INSENSITIVE);
			for(CreditCardSecureData cardTmp : cards){
				if(val.matcher(cardTmp.getDescription().trim()).matches()){
					int i = parseSuffix(cardTmp.getDescription().trim());
					if(!idx.contains(i)){
						idx.add(i);
					}
				}
			}
			AppLog.logError("Counts used: " + idx);
			int result = nextFreeSuffix(idx);
			csd.setDescription((result > 0) ? (name + " " + result) : name);
			CreditCardManager.getInstance().saveCard(csd, PinManager.getInstance().getSessionKey());
		}
	}
	
	// lowest suffix missing below the highest used one, else highest + 1
	private int nextFreeSuffix(List<Integer> idx){
		// An empty list gives 0, which the callers treat as "no suffix".
		if(idx.size() == 0) {
			return 0;
		} else {
			Collections.sort(idx);
			List<Integer> newIdx = new ArrayList<Integer>();
			// The list is sorted first, so its last entry is the highest. [0, 1, 3] finds 2
			// missing and returns 2; [0] finds nothing and returns 1.
			for(int i = 0; i < idx.get(idx.size()-1); ++i){
				if(!idx.contains(i)){
					newIdx.add(i);
				}
			}
			return newIdx.size() == 0 ? idx.get(idx.size()-1) + 1 : newIdx.get(0);
		}
	}
	
	// strips a trailing numeric suffix from the name
	private String condenseName(String name){
		// "Bank 3" splits into "Bank" and "3", which parses, so it returns "Bank"; for "My Bank"
		// the key "Bank" does not parse and the name is returned as given.
		int idx = name.lastIndexOf(" ");
		if(idx != -1){
			String sub = name.substring(0, idx).trim();
			String key = name.replace(sub, "").trim();
			try{
				Integer.parseInt(key);
				name = sub.trim();
			} catch(Exception e){}
		}
		return name;
	}
	
	private int parseSuffix(String name){
		// "Bank 3" gives 3; "Bank", "My Bank" or any name without a numeric last word gives 0.
		int idx = name.lastIndexOf(" ");
		int val = 0;
		if(idx != -1){
			String sub = name.substring(0, idx).trim();
			String key = name.replace(sub, "").trim();
			try{
				val = Integer.parseInt(key);
			} catch(Exception e){}
		}
		return val;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static byte[] appendBytes(byte[] data, byte[] appendData, int length){
		// drop a trailing newline when only part of appendData is taken
		if(length < appendData.length){
			// With appendData "ab\nxy" and length 3, byte 2 is a newline, so only "ab" is
			// appended.
			if(appendData[length - 1] == '\n'){
				length--;
			}
		}
		// The output grows by length bytes, and data stays at the front.
		byte[] output = Arrays.copyOf(data, data.length + length);
		System.arraycopy(appendData, 0, output, data.length, length);
		return output;
	}
	
	protected String getLabel(){
		return label;
	}
	
	protected Activity getActivity(){
		return activity;
	}
	
	/**
	 * Every progress update goes to handleProgress.
	 */
	@Override
	protected void onProgressUpdate(String... progress) { handleProgress(progress); }

	/**
	 * Cancels the task and closes the sync sockets, which ends a blocking accept, connect or read.
	 */
	public void cancel() {
		// The task is flagged as cancelled before the connection is torn down.
		cancel(true);
		disconnect();
	}

	/**
	 * Closes the sockets used by the sync; cancel relies on it to end blocking calls.
	 */
	public abstract void disconnect();
}
