/*
 * Holds one saved account's login data: a name, a domain, a category, an encrypted URL, username
 * and password, and an ordered list of login pages whose elements carry an input type, an XPath
 * and a value. Constructors build it from plain values, from a comma-separated credentials string,
 * or from a SignOnSite, whose form sections become pages that each end with a submit element and
 * whose relative XPaths are then expanded against that submit XPath. The username, password and
 * URL are encrypted and decrypted together with the session key from PinManager. The JSON export
 * methods and equals decrypt them first, and equals hides them again afterwards. The
 * setCredentials methods feed values from a page back in, filling the username, the password, and
 * missing XPaths or element values.
 */
package com.gardalio.mobile.android.bizdata;

import android.net.Uri;

import com.gardalio.mobile.android.database.DataObject;
import com.gardalio.mobile.android.service.FormSection;
import com.gardalio.mobile.android.service.LoginElementRecord;
import com.gardalio.mobile.android.service.SignOnSite;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.util.AppLog;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every constructor ends by calling setType(DataType.ACCOUNT).
 */
public class AccountSecureData extends DataObject implements Serializable {  
	
	private static final long serialVersionUID = 6366556906677862015L;
	
	private String name;
	/**
	 * Encrypted and decrypted together with cryptoUsername and cryptoPassword;
	 * isAllSecureDataHidden reports hidden only when all three are encrypted.
	 */
	private CryptoFieldBase<String> cryptoUrl;
	private String domain;
	private CategoryType categoryType;
	private LoginDataStatus loginDataStatus;
	private boolean isTrivial;
	/**
	 * Taken from SignOnSite in that constructor and null in all the others.
	 */
	private String goodIPs;
	private CryptoCharArray cryptoUsername;	 
	private CryptoCharArray cryptoPassword;
	/**
	 * In the id-based constructor its range picks the category, and equals compares it for
	 * FINANCIAL and PARTNER accounts.
	 */
	private int databaseId;

	/**
	 * Pages in login order; the JSON export writes elements in list order, and setCredentialsEx
	 * and getLoginElementsAsJSONforPage address a page by its index.
	 */
	private ArrayList<LoginPageData> loginPagesData;

	/**
	 * Takes the crypto fields as given without wrapping them; domain and goodIPs stay null here.
	 */
	public AccountSecureData(String name, CryptoFieldBase<String> cryptoUrl, CategoryType categoryType, LoginDataStatus loginDataStatus, 
			ArrayList<LoginPageData> loginPagesData, boolean isTrivial,
			int databaseId, CryptoCharArray cryptoUsername, CryptoCharArray cryptoPassword) {

		this.name = name;
		this.categoryType = categoryType;
		this.loginDataStatus = loginDataStatus;
		this.isTrivial = isTrivial;
		this.databaseId = databaseId;
		this.cryptoUrl = cryptoUrl;

		this.cryptoUsername = cryptoUsername;
		this.cryptoPassword = cryptoPassword;
		
		this.loginPagesData = loginPagesData;

		setType(DataType.ACCOUNT);
	}
	
	public AccountSecureData(String name, String url, CategoryType categoryType,
			LoginDataStatus loginDataStatus,
			ArrayList<LoginPageData> loginPagesData, boolean isTrivial,
			int databaseId, char[] username, char[] password) {
		// Wraps the plain URL and credential arrays in new crypto fields before delegating.
		this(name, new CryptoFieldBase<String>(url), categoryType, loginDataStatus, loginPagesData, isTrivial, 
				databaseId, new CryptoCharArray(username), new CryptoCharArray(password));
	}

	/**
	 * The categoryType argument is assigned but then replaced by the id range check below, and the
	 * status is SYNC.
	 */
	public AccountSecureData(int databaseId, String url, String name, CategoryType categoryType,
			ArrayList<LoginPageData> loginPagesData, char[] username, char[] password) {
		this.name = name;
		this.categoryType = categoryType;
		loginDataStatus = LoginDataStatus.SYNC;
		goodIPs = null;
		isTrivial = true;
		this.databaseId = databaseId;

		// The category is derived from the database id range
		if (databaseId <= 255) {
			// Example: id 255 gives OTHER, id 256 gives FINANCIAL.
			this.categoryType = CategoryType.OTHER;
		} else {
			this.categoryType = CategoryType.FINANCIAL;
		}

		this.cryptoUrl = new CryptoFieldBase<String>(url);
		this.cryptoUsername = new CryptoCharArray(username);
		this.cryptoPassword = new CryptoCharArray(password);
		this.loginPagesData = loginPagesData;

		// A malformed URL only logs an error and leaves domain null; the object is still built.
		try {
			domain = getDomainFromUrl(url);
		} catch (MalformedURLException e) {
			AppLog.logError("Error getting domain info from the URL", e.getMessage());
		}

		setType(DataType.ACCOUNT);
	}

	public AccountSecureData(String url, String credentials, int databaseId, CategoryType categoryType) {
		// Use the second-to-last host label as the account name
		String[] hostParts = Uri.parse(url).getHost().split("\\.");
		this.name = hostParts.length >= 2 ? hostParts[hostParts.length - 2] : "<AcctName>";
		this.cryptoUrl = new CryptoFieldBase<String>(url);

		loginDataStatus = LoginDataStatus.INCOMPLETE;
		isTrivial = true;
		goodIPs = null;
		this.databaseId = databaseId;

		try {
			domain = getDomainFromUrl(url);
		} catch (MalformedURLException e) {
			AppLog.logError("Error getting domain info from the URL", e.getMessage());
		}

		loginPagesData = new ArrayList<LoginPageData>();
		// Each comma-separated entry is one login element, written as key:value pairs joined by
		// "::", the input type first. The input type is judged by substring match on that first
		// pair, so an input type containing "password" counts as the password field.
		String[] vals = credentials.split(",");
		// All elements go onto this single page, so this constructor always produces exactly one
		// login page.
		LoginPageData loginPageData = new LoginPageData();
		for (int i=0; i<vals.length; i++) {
			// Example: the entry "inpType:password::xPath:/html/body/input::xPathValue:secret" has
			// first pair "inpType:password", so passwordFound is set, "secret" becomes the
			// password and the element's value is set to null.
			String inputType = vals[i].split("::")[0];
			boolean passwordFound = false;
			boolean usernameFound = false;
			if ( inputType.contains("password") ) {
				passwordFound = true;
			}

			if ( inputType.contains("text") || inputType.contains("email") || inputType.contains("tel") ) {
				usernameFound = true;
			}

			String[] pairs = vals[i].split("::");
			LoginElementData led = new LoginElementData();
			for (int j=0; j<pairs.length; j++) {
				// Split at the first colon only, so a value that itself holds a colon stays whole.
				String[] keyAndValue = pairs[j].split(":", 2);
				String theKey = keyAndValue[0];
				String theValue = "";
				if (keyAndValue.length > 1) {
					theValue = keyAndValue[1];
				}

				if (theKey.equalsIgnoreCase("inpType")) {
					led.setInputType(theValue);
				} else if (theKey.equalsIgnoreCase("xPath")) {
					led.setXPath(theValue);
				} else if (theKey.equalsIgnoreCase("xPathValue")) {
					if (passwordFound) {
						// A later password or username entry replaces one stored by an earlier
						// entry.
						this.cryptoPassword = new CryptoCharArray(theValue.toCharArray());
						led.setXPathValue(null);
					} else if(usernameFound) {
						this.cryptoUsername = new CryptoCharArray(theValue.toCharArray());
						led.setXPathValue(null);
					} else {
						led.setXPathValue(theValue);
					}
				}
			}
			loginPageData.addLoginElement(led);
		}
		loginPagesData.add(loginPageData);

		// Fields with no matching entry get empty arrays, so neither credential field is null
		// after this constructor.
		if (this.cryptoUsername == null) {
			this.cryptoUsername = new CryptoCharArray("".toCharArray());
		}
		if (this.cryptoPassword == null) {
			this.cryptoPassword = new CryptoCharArray("".toCharArray());
		}

		// The category argument is used as given here, unlike in the id-based constructor.
		this.categoryType = categoryType;
		setType(DataType.ACCOUNT);
	}

	/**
	 * Constructor used to create an instance from a SignOnSite object
	 */
	public AccountSecureData(SignOnSite site) {
		this.name = site.displayName;
		this.cryptoUrl = new CryptoFieldBase<String>(site.signOnUri);

		loginDataStatus = LoginDataStatus.INCOMPLETE;
		isTrivial = site.isTrivial;
		goodIPs = site.goodIps;
		databaseId = site.getDatabaseId();

		try {
			domain = getDomainFromUrl(site.signOnUri);
		} catch (MalformedURLException e) {
			AppLog.logError("Error getting domain info from the URL", e.getMessage());
		}

		// Each form section becomes one page, in the order getOptionPages returns them.
		loginPagesData = new ArrayList<LoginPageData>();
		ArrayList<LoginElementData> loginElementsData = new ArrayList<LoginElementData>();

		FormSection fs;
		List<LoginElementRecord> recordList;
		LoginElementRecord leRec;

		List<FormSection> formSections = site.getOptionPages();

		for (int i=0; i<formSections.size(); i++) {			
			fs = new FormSection();
			fs = formSections.get(i);
			
			recordList = fs.getInfos();
			LoginPageData lpdata = new LoginPageData();

			if (recordList != null) {
				for (int j=0; j<recordList.size(); j++) {
					leRec = recordList.get(j);
					LoginElementData led = new LoginElementData(leRec.getInputType(), leRec.getXPath(), leRec.getXPathValue());
					// Records with a null or empty input type are dropped from the page.
					if (led.getInputType() == null || led.getInputType().length() == 0) {
						continue;
					}
					lpdata.addLoginElement(led);
				}				
			}

			lpdata.setOptional(fs.isOptional());
			//Insert the 'submit' type information as a LoginElementData to end of each page
			lpdata.addLoginElement(new LoginElementData("submit", fs.getSubmitFormInfo().getElementXPath(), fs.getSubmitFormInfo().getElementValue()));

			loginPagesData.add(lpdata);
		}

		// Runs after all pages are built, because it rewrites each page's relative XPaths against
		// a submit element's XPath.
		postProcess();

		// Credentials start as empty arrays; nothing from the site is read into them.
		this.cryptoUsername = new CryptoCharArray("".toCharArray());
		this.cryptoPassword = new CryptoCharArray("".toCharArray());
		
		// Category 4 maps to OTHER and every other value maps to FINANCIAL.
		if (site.category == 4) {
			this.categoryType = CategoryType.OTHER;
		} else {
			this.categoryType = CategoryType.FINANCIAL;
		}

		setType(DataType.ACCOUNT);

	}

	/**
	 * For each page, finds the XPath of a submit element and expands every non-submit XPath or
	 * XPath value containing ".." against it through expandXpath.
	 */
	private void postProcess() {
		// Declared outside the page loop, so a page without its own submit element reuses the
		// previous page's XPath; if the first page has none, the method returns and no page is
		// expanded.
		String submitXPath = null;
		for (int i=0; i<loginPagesData.size(); i++) {
			LoginElementData led = new LoginElementData();
			List<LoginElementData> elements = loginPagesData.get(i).getLoginElements();
			if (elements==null) {
				continue;
			}

			for (int j=0; j<elements.size(); j++) {
				led = elements.get(j);
				if (led.getInputType() == "submit") {
					submitXPath = led.getXPath();
					break;
				}
			}

			if (submitXPath==null) {
				return;
			}

			// Submit elements are skipped, so only the other elements are rewritten.
			for (int j=0; j<elements.size(); j++) {
				led = elements.get(j);
				if (led.getInputType() == "submit") {
					continue;
				}

				if (led.getXPath() != null) {
					if (led.getXPath().contains("..")) {
						String expandedXPath = expandXpath(led.getXPath(), submitXPath);
						elements.get(j).setXPath(expandedXPath);
					}
				}
				if (led.getXPathValue() != null) {
					if (led.getXPathValue().contains("..")) {
						String expandedXPath = expandXpath(led.getXPathValue(), submitXPath);
						elements.get(j).setXPathValue(expandedXPath);
					}
				}
			}
		}
	}

	/**
	 * Replaces the relative start of xpath with the submit XPath's segments that come before the
	 * segment named in xpath. Example: "/html/body/form/input" splits to "", html, body, form,
	 * input; "../form/div" names "form" at index 3, so segments 1 and 2 build "/html/body", and
	 * appending the rest of xpath gives "/html/body/form/div". xpath must contain at least one
	 * "/", since its second segment is read.
	 */
	private String expandXpath(String xpath, String submitXPath) {
		String[] submitXPathSplit = submitXPath.split("/");
		if (submitXPathSplit == null || submitXPathSplit.length == 0) {
			return xpath;
		}

		String[] xpathSplit = xpath.split("/");
		String string_to_search = xpathSplit[1];
		int location = Arrays.asList(submitXPathSplit).indexOf(string_to_search);

		StringBuilder expandedXPath = new StringBuilder();
		if (location != -1 && location < submitXPathSplit.length) {
			for (int i=1; i<location; i++) {
				expandedXPath.append("/");				
				expandedXPath.append(submitXPathSplit[i]);
			}
		}

		if (expandedXPath.length() > 0) {
			// Drops the first two characters of xpath, such as a leading "..", and keeps the rest
			// from its slash onward.
			expandedXPath.append(xpath.substring(2));
		}
		
		// Returns the input unchanged when the segment is not found or is the first segment after
		// the root.
		return expandedXPath.length() > 0 ? expandedXPath.toString() : xpath;
	}

	/**
	 * This function returns all of the login elements
	 * within the account secure data object for all
	 * of the pages.
	 * 
	 * @param showOriginalValues
	 * @return
	 */
	public String getLoginElementsToJSON(boolean showOriginalValues) {
		// Returns null when no page list exists.
		if (null == loginPagesData) {
			return null;
		}

		// Decrypts the username, password and URL with the current session key and leaves them
		// decrypted when the method returns.
		byte[] sessionKey = PinManager.getInstance().getSessionKey();
		showAllSecureData(sessionKey);

		JSONObject loginAccountObj = new JSONObject();
		try {
			JSONArray accountElementArray = new JSONArray();
			JSONObject loginObj = null;

			List<LoginElementData> elements;

			for (int i=0; i<loginPagesData.size(); i++) {
				elements = loginPagesData.get(i).getLoginElements();
				if (elements==null) {
					continue;
				}				

				LoginElementData led = new LoginElementData();
				for (int j=0; j<elements.size(); j++) {
					led = elements.get(j);

					loginObj = new JSONObject();
					loginObj.put("inpType", led.getInputType());
					loginObj.put("xPath", led.getXPath());
					// With original values, password elements get the stored password and text,
					// email or tel elements get the stored username as xPathValue; other elements
					// get no xPathValue.
					if (showOriginalValues) {
						/*
						 * Adding the userName and Password for the json filed
						 * */
						if ((cryptoPassword.getSecureData() != null) && led.getInputType().equalsIgnoreCase("password")) {
							AppLog.logInfo("The Password Name");
							loginObj.put("xPathValue", String.valueOf(cryptoPassword.getSecureData()));
						}
						if ((cryptoUsername.getSecureData() != null) && (led.getInputType().equalsIgnoreCase("text")
								|| led.getInputType().equalsIgnoreCase("email") 
								|| led.getInputType().equalsIgnoreCase("tel") )) {
							AppLog.logInfo("The User Name");
							loginObj.put("xPathValue", String.valueOf(cryptoUsername.getSecureData()));
						}
					} else {		
						// Otherwise a non-empty stored value replaces the xPath in the output, and
						// no xPathValue key is written.
						if ((led.getXPathValue() != null) && (led.getXPathValue().length() >= 1) ) {
							loginObj.put("xPath", led.getXPathValue());
						}
					}
					accountElementArray.put(loginObj);
				}
			}			
			// Added last, so a JSON error inside the loop leaves this key out and the method
			// returns the object without it.
			loginAccountObj.put("loginElements", accountElementArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return loginAccountObj.toString();
	}

	/**
	 * This function returns all of the login elements
	 * within the account secure data object for a particular
	 * page
	 * 
	 * @param pageNumber
	 * @param showOriginalValues
	 * @param loginPages
	 * @return the page's login elements as a JSON string
	 */
	public String getLoginElementsAsJSONforPage(int pageNumber, boolean showOriginalValues,ArrayList<LoginPageData> loginPages) {
		
		if (null == loginPagesData) {
			return null;
		}

		// Returns null for an index past the stored pages.
		if (pageNumber >= loginPagesData.size() ) {
			return null;
		}

		byte[] sessionKey = PinManager.getInstance().getSessionKey();
		showAllSecureData(sessionKey);

		JSONObject loginAccountObj = new JSONObject();
		try {
			JSONArray accountElementArray = new JSONArray();
			JSONObject loginObj = null;
			List<LoginElementData> elements;
			
			// Without loginPages the stored page is used. With them, page 1 falls back to the
			// stored page when the passed page is blank, and any other index reads the passed
			// list.
			if (null == loginPages)	{
				elements = loginPagesData.get(pageNumber).getLoginElements();
			}
			else {
				if(pageNumber == 1) {
					boolean pageblankStatus = loginPages.get(pageNumber).isLoginPageBlank();
					if (pageblankStatus)  {
						elements = loginPagesData.get(pageNumber).getLoginElements();
					} else  {
						elements = loginPages.get(pageNumber).getLoginElements();
					}
				} else  {
					elements = loginPages.get(pageNumber).getLoginElements();
				}
			}

			if (elements != null) {
				LoginElementData led = new LoginElementData();
				for (int j=0; j<elements.size(); j++) {
					led = elements.get(j);
					loginObj = new JSONObject();
					
					loginObj.put("inpType", led.getInputType());
					loginObj.put("optional", led.getOptional());
					loginObj.put("strict", led.getStrict()); 
					loginObj.put("notifyOnSubmit", led.getNotifyOnSubmit());
					loginObj.put("disableClassName", led.getDisableClassName());
					loginObj.put("enableClassName", led.getEnableClassName());
					loginObj.put("xPath", led.getXPath());
					
					if (showOriginalValues) {
						/*
						 * Adding the userName and Password for the json filed
						 * */
						if ((cryptoPassword.getSecureData() != null) && led.getInputType().equalsIgnoreCase("password"))
							loginObj.put("xPathValue", String.valueOf(cryptoPassword.getSecureData()));
						if ((cryptoUsername.getSecureData() != null) && (led.getInputType().equalsIgnoreCase("text")
								|| led.getInputType().equalsIgnoreCase("email") 
								|| led.getInputType().equalsIgnoreCase("tel") ))
							loginObj.put("xPathValue", String.valueOf(cryptoUsername.getSecureData()));
					} else {		
						// Unlike getLoginElementsToJSON, a whitespace-only value here does not
						// replace the xPath.
						if ((led.getXPathValue() != null) && (led.getXPathValue().trim().length() >= 1) ) {
							loginObj.put("xPath", led.getXPathValue());
						}
					}
					
					accountElementArray.put(loginObj);
				}
			}
			
			// status is always 1, and pageNumber echoes the argument.
			loginAccountObj.put("pageNumber", pageNumber);
			loginAccountObj.put("status", 1);
			loginAccountObj.put("loginElements", accountElementArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return loginAccountObj.toString();
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;		
	}
	
	public String getGoodIPs() {
		return goodIPs;
	}
	
	public void setGoodIPs(String goodIPs) {
		this.goodIPs = goodIPs;		
	}
	
	public boolean isTrivial() {
		return isTrivial;
	}

	public void setTrivial(boolean trivial) {
		isTrivial = trivial;
	}

	public CategoryType getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(CategoryType categoryType) {
		this.categoryType = categoryType;
	}

	public LoginDataStatus getLoginDataStatus() {
		return loginDataStatus;
	}

	public void setLoginDataStatus(LoginDataStatus loginDataStatus) {
		this.loginDataStatus = loginDataStatus;
	}

	public int getDatabaseId() {
		return databaseId;
	}
	
	public void setDatabaseId(int id) {
		this.databaseId = id;
	} 

	public CryptoFieldBase<String> getUrl() {
		return cryptoUrl;
	}

	/**
	 * Writes into the existing crypto field rather than replacing it, so cryptoUrl must be
	 * non-null; the same holds for setPassword and setUsername.
	 */
	public void setUrl(String url) {
		cryptoUrl.setSecureData(url);	
	}

	public void setPassword(char[] password) {
		this.cryptoPassword.setSecureData(password);
	}
	public CryptoCharArray getPassword() {
		return cryptoPassword;
	}

	public CryptoCharArray getUsername() {
		return cryptoUsername;
	}

	public void setUsername(char[] username) {
		this.cryptoUsername.setSecureData(username);
	}

	/**
	 * Creates the list on first use, so pages can be added after a constructor was given a null
	 * list.
	 */
	public void addLoginPage(LoginPageData loginPage) {
		if (null == loginPagesData) {
			loginPagesData = new ArrayList<LoginPageData>();
		}
		loginPagesData.add(loginPage);
	}

	public void removeLoginPage(LoginPageData loginPage) {
		if (null != loginPagesData) {
			loginPagesData.remove(loginPage);
		}
	}
	
	public ArrayList<LoginPageData> getLoginPages() {
		return loginPagesData;
	}

	public void setLoginPages(ArrayList<LoginPageData> loginPagesData) {
		this.loginPagesData = loginPagesData;
	}

	public int getLoginPagesCount() {
		return (loginPagesData != null) ? loginPagesData.size() : 0;
	}

	/**
	 * True only for two or more pages; a null list counts as not multi-page.
	 */
	public boolean isMultiPage() {
		
		boolean isMultiPage;

		if (null != loginPagesData) {
			isMultiPage = (loginPagesData.size() > 1);
		} else {
			isMultiPage = false;
		}
		
		return isMultiPage;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	private String getDomainFromUrl(String strUrl) throws MalformedURLException {
		String strDomain;
		URL url;
		url = new URL(strUrl);
		strDomain = url.getHost();
		if (null != strDomain) {
			if (strDomain.startsWith("www.")) {
				strDomain = strDomain.substring(4);
			}
		}

		return strDomain;
	}

	/**
	 * A partly encrypted object counts as not hidden, so equals does not decrypt it before
	 * comparing.
	 */
	public boolean isAllSecureDataHidden() {
		boolean val;		
		if ( cryptoUsername.isEncrypted() &&
				cryptoPassword.isEncrypted() &&
				cryptoUrl.isEncrypted() ) {
			val = true;
		} else {
			val = false;
		}

		return val;
	}

	/**
	 * Encrypts only the fields not yet encrypted, so repeated calls leave them alone. An exception
	 * from one field is printed and skips the fields after it.
	 */
	public void hideAllSecureData(byte[]encKey) {
		
		try {
			            
            if (!cryptoUsername.isEncrypted()) {            	              
                cryptoUsername.encrypt(encKey);                              
            }
    
            if (!cryptoPassword.isEncrypted()) {
                cryptoPassword.encrypt(encKey);               
            }
     
            if (!cryptoUrl.isEncrypted()) {
            	cryptoUrl.encrypt(encKey);  
            }		            

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of hideAllSecureData: decrypts the credentials as char[] and the URL as String,
	 * touching only encrypted fields, and an exception skips the remaining fields.
	 */
	public void showAllSecureData(byte[]encKey) {
			
		try {			            
            if (cryptoUsername.isEncrypted()) {            	              
                cryptoUsername.decrypt(encKey, char[].class);                                              
            } 
    
            if (cryptoPassword.isEncrypted()) {
                cryptoPassword.decrypt(encKey, char[].class);                                             
            } 
  
            if (cryptoUrl.isEncrypted()) {
            	cryptoUrl.decrypt(encKey, String.class);           	   
            }	         
       
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tries the input as a JSON object first. If it does not parse, reads the comma-separated
	 * format used by the credentials constructor and appends one new page, so loginPagesData must
	 * be non-null then.
	 */
	public void setCredentials(String credentials) {
		
		try {			            
            JSONObject jsonData = new JSONObject(credentials);
            setCredentialsFromJSON(jsonData);
  
		} catch (JSONException ex) {
			String[] vals = credentials.split(",");
			if (vals.length > 0) {
				LoginPageData loginPageData = new LoginPageData();
				for (int i=0; i<vals.length; i++) {
					String inputType = vals[i].split("::")[0];
					boolean passwordFound = false;
					boolean usernameFound = false;
					if ( inputType.contains("password") ) {
						passwordFound = true;
					}
					
					if ( inputType.contains("text") || inputType.contains("email") || inputType.contains("tel") ) {
						usernameFound = true;
					}
					
					String[] pairs = vals[i].split("::");
					LoginElementData led = new LoginElementData();
					for (int j=0; j<pairs.length; j++) {
						String[] keyAndValue = pairs[j].split(":", 2);
						String theKey = keyAndValue[0];
						String theValue = "";
						if (keyAndValue.length > 1) {
							theValue = keyAndValue[1];
						}
						
						if (theKey.equalsIgnoreCase("inpType")) {
							led.setInputType(theValue);
						} else if (theKey.equalsIgnoreCase("xPath")) {
							led.setXPath(theValue);
						} else if (theKey.equalsIgnoreCase("xPathValue")) {
							if (passwordFound) {
								this.cryptoPassword = new CryptoCharArray(theValue.toCharArray());
								led.setXPathValue(null);								
							} else if(usernameFound) {
								this.cryptoUsername = new CryptoCharArray(theValue.toCharArray());
								led.setXPathValue(null);								
							} else {
								led.setXPathValue(theValue);
							}
						}
											
					}
					loginPageData.addLoginElement(led);										
				}					
				
				this.loginPagesData.add(loginPageData);				
			} else {
				ex.printStackTrace();
			}			
		}		
	}
	
	/**
	 * Reads only the username and password from the loginElements array and leaves pages and
	 * elements unchanged. Later matching elements overwrite earlier ones, and a missing key raises
	 * JSONException, which is printed and ends the loop.
	 */
	private void setCredentialsFromJSON(JSONObject jsonCredsObj) {
		
		try {
			JSONArray jsonCredsArray = (JSONArray) jsonCredsObj.get("loginElements");
			JSONObject jsonCred;
			String theType;
			
			for (int i=0; i<jsonCredsArray.length(); i++) {
				jsonCred = jsonCredsArray.getJSONObject(i);
				theType = jsonCred.getString("inpType");
				if (theType.contains("password")) {
					if (this.cryptoPassword == null) {
						this.cryptoPassword = new CryptoCharArray(jsonCred.getString("xPathValue").toCharArray());						
					} else {
						this.cryptoPassword.setSecureData(jsonCred.getString("xPathValue").toCharArray());
					}
				}
				if( theType.contains("text") || theType.contains("email") || theType.contains("tel") ) {
					if (this.cryptoUsername == null) {
						this.cryptoUsername = new CryptoCharArray(jsonCred.getString("xPathValue").toCharArray());						
					} else {
						this.cryptoUsername.setSecureData(jsonCred.getString("xPathValue").toCharArray());
					}
				}				
			}		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Expects a JSON object with pageNumber and loginElements; input that does not parse is only
	 * printed and changes nothing.
	 */
	public void setCredentialsEx(String credentials) {
		try {			
            JSONObject jsonData = new JSONObject(credentials);
            setCredentialsFromJSONEx(jsonData);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}		
	}

	/**
	 * For each stored element on the given page, scans the passed elements for the first with the
	 * same input type, ignoring case. A match fills a missing stored xPath, then stores a text,
	 * email or tel value as the username, a password value as the password, or for other types
	 * copies the value into the element when the xPaths match ignoring case. Example: a stored
	 * password element with no xPath and a passed element {inpType:"password", xPath:"/f/p",
	 * xPathValue:"pw"} gets xPath "/f/p", and the password becomes "pw".
	 */
	private void setCredentialsFromJSONEx(JSONObject jsonCredsObj) {
		
		try {
			int pageNumber = jsonCredsObj.getInt("pageNumber");
			
			// pageNumber is used directly as the list index, so it must name a stored page.
			List<LoginElementData> loginElemDataList = loginPagesData.get(pageNumber).getLoginElements();
			LoginElementData loginElementData;
			
			JSONArray jsonCredsArray = (JSONArray) jsonCredsObj.get("loginElements");
			JSONObject jsonCred;
			String theType;
			String theXPath;
			String theValue;
			
			String origType;
			String origXPath;
			
			if (loginElemDataList != null) {
				for (int i=0; i<loginElemDataList.size(); i++) {
					loginElementData = new LoginElementData();
					loginElementData = loginElemDataList.get(i);
					origType = loginElementData.getInputType();
					origXPath = loginElementData.getXPath(); // this can be null or blank
					
					for(int j=0; j<jsonCredsArray.length(); j++) {
						jsonCred = jsonCredsArray.getJSONObject(j);
						
						// Get all of the values being passed in from the JSON string
						theType = jsonCred.getString("inpType"); 
						// Every passed element that is scanned needs an xPath key, even before its
						// type is compared; a missing key ends the whole method through the catch
						// below.
						theXPath = jsonCred.getString("xPath");
						// Submit elements need no xPathValue key, and their value is taken as
						// empty.
						if ("submit".equalsIgnoreCase(theType)) {
							theValue = "";
						} else { // other input types
							theValue = jsonCred.getString("xPathValue");
						}
						
						// Only the first passed-in element with a matching input type is used;
						// a missing stored xPath is taken from it
						if (origType.equalsIgnoreCase(theType)) {
							// Check if the xPath was originally blank or null
							if (origXPath == null || origXPath.length() == 0) {
								loginElementData.setXPath(theXPath);
							}
						} else {
							continue;
						}
						
						// If xPathValue being passed in is the user credentials
						// then store secure in the private variable
						if (theType.contains("text") || theType.contains("email") || theType.contains("tel")) {
							if (this.cryptoUsername == null) {
								this.cryptoUsername = new CryptoCharArray(jsonCred.getString("xPathValue").toCharArray());						
							} else {
								this.cryptoUsername.setSecureData(jsonCred.getString("xPathValue").toCharArray());
							}
							break;
						} else if (theType.contains("password")) {
							if (this.cryptoPassword == null) {
								this.cryptoPassword = new CryptoCharArray(jsonCred.getString("xPathValue").toCharArray());						
							} else {
								this.cryptoPassword.setSecureData(jsonCred.getString("xPathValue").toCharArray());
							}
							break;
						} else {
							// If we have a match on the xPath between stored site info and current page
							// then populate value if applicable
							if (theXPath.equalsIgnoreCase(loginElementData.getXPath())) {
								if (theValue == null) {
									theValue = "";
								}
								loginElementData.setXPathValue(theValue);
							}
							break;
						}
					}					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Decrypts both objects to compare them, then re-encrypts before returning those that were
	 * encrypted, so each is left in the form it came in.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AccountSecureData) || (o == null)) {
			return false;
		}
		
		boolean equalFlag = false;
		
		AccountSecureData accountSecureData = (AccountSecureData) o;		
		byte[] sessionKey = PinManager.getInstance().getSessionKey();
				
		boolean otherHidden = accountSecureData.isAllSecureDataHidden();
		if(otherHidden) {
			accountSecureData.showAllSecureData(sessionKey);			
		}			
	
		boolean hidden = isAllSecureDataHidden();
		if(hidden) {
			showAllSecureData(sessionKey);
		}
		
			
		// The category of this object alone picks the rule: FINANCIAL and PARTNER accounts match
		// on database id, username and password, OTHER accounts on domain, URL and credentials,
		// and any other category never matches.
		if (getCategoryType()== CategoryType.FINANCIAL || 
				getCategoryType()== CategoryType.PARTNER)
		{
			if(getDatabaseId() == accountSecureData.getDatabaseId())
			{
				boolean usernamesEqual = areCharArraysEqual(getUsername().getSecureData(),
						accountSecureData.getUsername().getSecureData());
				boolean passwordsEqual = areCharArraysEqual(getPassword().getSecureData(),
						accountSecureData.getPassword().getSecureData());
				
				if ( usernamesEqual && passwordsEqual )
				{	
					equalFlag = true;
				}
			}
		}
		else if (getCategoryType()== CategoryType.OTHER )
		{
			if ( (getDomain() != null) && getDomain().equals(accountSecureData.getDomain()) )
			{
				if ((getUrl() != null) && (getUrl().getSecureData() != null) &&
					(accountSecureData.getUrl() != null) && (accountSecureData.getUrl().getSecureData() != null)) {
					try {
						URL url1 = new URL(getUrl().getSecureData());
						URL url2 = new URL(accountSecureData.getUrl().getSecureData());
						if(url1.getHost().equals(url2.getHost())) {
							if(url1.getPath().equals(url2.getPath())) {
								if (areCharArraysEqual(getUsername().getSecureData(), accountSecureData.getUsername().getSecureData())) {						
									if (areCharArraysEqual(getPassword().getSecureData(), accountSecureData.getPassword().getSecureData())) {											
										equalFlag = true;						
									}
								}
							}
						} else {
							if (areCharArraysEqual(getUsername().getSecureData(), accountSecureData.getUsername().getSecureData())) {						
								if (areCharArraysEqual(getPassword().getSecureData(), accountSecureData.getPassword().getSecureData())) {							
									equalFlag = true;						
								}
							}							
						}
					} catch (MalformedURLException e) {					
					}									 
				}			
			}
		}
			
		// Re-encrypts only the objects that were hidden on entry.
		if(otherHidden) {
			accountSecureData.hideAllSecureData(sessionKey);
		}
		if(hidden) {
			hideAllSecureData(sessionKey);
		}
		
		return equalFlag;
	}	

    /**
     * Needs equal lengths and every char equal; a null on either side, even on both, gives false.
     */
    private boolean areCharArraysEqual(char[] a, char[] b) {
    	boolean equalFlag = false;

        if (a == null || b == null || a.length != b.length) {
        	return equalFlag;
        }

        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
            	return equalFlag;
            }
        }

    	equalFlag = true;
        
        return equalFlag;
    }

	
}
