/*
 * Parses one sign-on form element from a type descriptor, an element text holding an xpath plus
 * pipe-separated tokens, and a path value. The constructor handles the tokens in turn: optional,
 * strict, events, disable class, enable class. It deletes each token from the text so later checks
 * and the final xpath see only what remains, and it normalizes the rest into xPath. The flags are
 * kept as 0 or 1 ints and the class names as strings, all reachable through plain accessors.
 */
package com.gardalio.mobile.android.bizdata;

import android.annotation.SuppressLint;

import java.io.Serializable;

public class LoginElementData implements Serializable
{
	private static final long serialVersionUID = -877688068628442418L;
	/**
	 * Each token is matched as exact text, spacing included: optionalToken has no spaces around
	 * '=', while strictToken and eventsToken do, so other spellings are neither detected nor
	 * removed.
	 */
	private static final String optionalToken = "|@__optional='true'";
	private static final String strictToken = "| @__strict = 'true'";
	private static final String eventsToken = "| @__events = 'onSubmit-notify'";
	private static final String disableClassNameToken = "@__submitDisableClassName";
	private static final String enableClassNameToken = "@__submitEnableClassName";
	
	/**
	 * optional, notifyOnSubmit and strict hold 1 when their token was found and 0 otherwise.
	 */
	private int optional;
	private int notifyOnSubmit;
	private String disableClassName;
	private String enableClassName;
	private String xPath;
	private String xPathValue;
	private String inputType;
	private int strict;
	
	// Public constructor
	public LoginElementData()
	{
		
	}
	
	/**
	 * xmlInputType and xmlElementText must be non-null, since methods are called on them directly;
	 * xmlPathValue may be null and then stays null.
	 */
	public LoginElementData(String xmlInputType, String xmlElementText, String xmlPathValue)
	{
		// A "submit" input type is kept as is; anything else is mapped from its token name
		if(xmlInputType.equalsIgnoreCase("submit"))
		{
			this.inputType = xmlInputType;
		}
		else
		{
			this.inputType = this.buildInputType(xmlInputType);
		}
		
		// Determine if the current element is optional and save the value
		this.optional = this.isOptionalElement(xmlElementText);
		
		// Remove the optional token from the Element Text so when it is checked for the strict token, the checking isn't affected.
		xmlElementText = xmlElementText.replace(optionalToken, "");
		
		// Determine if the current element is strict and save the value
		this.strict = this.isStrictXpath(xmlElementText);
		
		// Remove the Strict token from the Element Text
		xmlElementText = xmlElementText.replace(strictToken, "");	
		
		// Determine if the current element is set to Notify Us on Submit and save the value
		this.notifyOnSubmit = this.isNotifyOnSubmit(xmlElementText);
		
		// Remove the events token from the element text
		xmlElementText = xmlElementText.replace(eventsToken, "");
		
		this.disableClassName = this.isSubmitDisableClassName(xmlElementText);
		
		// The token is rebuilt as "| @__submitDisableClassName = 'name'", so only text written
		// with exactly that spacing is stripped; with no token the name is "" and nothing matches.
		xmlElementText = xmlElementText.replace("| " + disableClassNameToken + " = '" + this.disableClassName + "'", "");
		
		this.enableClassName = this.isSubmitEnableClassName(xmlElementText);
		
		xmlElementText = xmlElementText.replace("| " + enableClassNameToken + " = '" + this.enableClassName + "'", "");
		
		// Make sure that we only use the normalized xPath string
		this.xPath = this.NormalizeXpath(xmlElementText);
		
		// Make sure that we use a normalized xPathValue as well
		this.xPathValue = this.NormalizeXpath(xmlPathValue);
	}
	
	@SuppressLint("DefaultLocale")
	private int isStrictXpath(String elementText)
	{
		int returnValue = 0;
		
		if(elementText.toLowerCase().contains(strictToken))
		{
			returnValue = 1;
		}
		
		return returnValue;
	}
	
	@SuppressLint("DefaultLocale")
	private int isOptionalElement(String elementText)
	{
		int returnValue = 0;
		
		// The token is already lowercase, so lowercasing the text lets any casing of it match.
		if(elementText.toLowerCase().contains(optionalToken))
		{
			returnValue = 1;
		}
		
		return returnValue;
	}
	
	private String isSubmitDisableClassName(String elementText)
	{
		String returnValue = "";
		
		if(elementText.contains(disableClassNameToken))
		{
			String[] tempArray;
			// The part after the first occurrence of the token is used; a token at the very end
			// leaves a single part, giving "".
			tempArray = elementText.split(disableClassNameToken);
			
			if(tempArray.length > 1)
			{
				String[] classNameArray = tempArray[1].split("\\|");
			
				// E.g. the text \form[@id='x' | @__submitDisableClassName = 'off'] leaves " =
				// 'off']" after the split, and stripping '=', quotes and ']' and then trimming
				// gives "off"; any '=', quote or ']' inside the name is removed too.
				String targetClassName = classNameArray[0].replace("=", "");
				targetClassName = targetClassName.replace("'", "");
				targetClassName = targetClassName.replace("]", "");
				
				returnValue = targetClassName.trim();
			}
			else
			{
				returnValue = "";
			}
		}
		else
		{
			returnValue = "";
		}
		
		return returnValue;
	}
	
	private String isSubmitEnableClassName(String elementText)
	{
		String returnValue = "";
		
		if(elementText.contains(enableClassNameToken))
		{
			String[] tempArray;
			tempArray = elementText.split(enableClassNameToken);
			
			if(tempArray.length > 1)
			{
				// Same parsing as isSubmitDisableClassName, keyed on enableClassNameToken.
				String[] classNameArray = tempArray[1].split("\\|");
			
				String targetClassName = classNameArray[0].replace("=", "");
				targetClassName = targetClassName.replace("'", "");
				targetClassName = targetClassName.replace("]", "");
				
				returnValue = targetClassName.trim();
			}
			else
			{
				returnValue = "";
			}
		}
		else
		{
			returnValue = "";
		}
		
		return returnValue;
	}
	
	private int isNotifyOnSubmit(String elementText)
	{
		int returnValue = 0;
		
		// Unlike the optional and strict checks, this one does not lowercase the text, so the
		// token's 'onSubmit' casing must match.
		if(elementText.contains(eventsToken))
		{
			returnValue = 1;
		}
		
		return returnValue;
	}
	
	private String NormalizeXpath(String inputXpath)
	{
		String returnValue = "";
		
		if(inputXpath != null && inputXpath.length() != 0)
		{
			// Only xpaths that start with a backslash or a period are converted
			if(inputXpath.charAt(0) == '\\' || inputXpath.charAt(0) == '.')
			{
				// Backslashes become slashes and every '|' becomes " and ", e.g.
				// \div[@a='1'|@b='2'] turns into /div[@a='1' and @b='2']; null and empty input
				// come back unchanged.
				returnValue = inputXpath.replace("\\", "/");
				returnValue = returnValue.replace("|", " and ");
			}
			else
			{
				returnValue = inputXpath;
			}
		}
		else
		{
			returnValue = inputXpath;
		}
		
		return returnValue;
	}
	
	@SuppressLint("DefaultLocale") private String buildInputType(String elementInputType)
	{
		String returnValue = null;
		
		// Each branch tests whether the lowercased input contains the lowercased descriptor, so
		// the first contained name in this order decides; a descriptor matching none leaves
		// inputType null.
		if(elementInputType.toLowerCase().contains("TextFormInfo:#CommonServices.REST.ResponseObjects.SignOnElements".toLowerCase()))
		{
			// <inputType:"text"/>
			returnValue = "text";
		}
		else if(elementInputType.toLowerCase().contains("PasswordFormInfo:#CommonServices.REST.ResponseObjects.SignOnElements".toLowerCase()))
		{
			// <inputType:"password"/>
			returnValue = "password";
		}
		else if(elementInputType.toLowerCase().contains("SubmitFormInfo:#CommonServices.REST.ResponseObjects.SignOnElements".toLowerCase()))
		{
			// <inputType:"submit"/>
			returnValue = "submit";
		}
		else if(elementInputType.toLowerCase().contains("CheckboxFormInfo:#CommonServices.REST.ResponseObjects.SignOnElements".toLowerCase()))
		{
			// <inputType:"checkbox"/>
			returnValue = "checkbox";
		}
		else if(elementInputType.toLowerCase().contains("RadioFormInfo:#CommonServices.REST.ResponseObjects.SignOnElements".toLowerCase()))
		{
			// <inputType:"radiobutton"/>
			returnValue = "radiobutton";
		}
		else if(elementInputType.toLowerCase().contains("SelectFormInfo:#CommonServices.REST.ResponseObjects.SignOnElements".toLowerCase()))
		{
			// <inputType:"select" />
			returnValue = "select";
		}
		else if(elementInputType.toLowerCase().contains("INGImagePinPadFormInfo:#CommonServices.REST.ResponseObjects.SignOnElements".toLowerCase()))
		{
			// <inputType:"ingimagepinpad"/>
			returnValue = "ingimagepinpad";
		}
		else if(elementInputType.toLowerCase().contains("AjaxSubmitFormInfo:#CommonServices.REST.ResponseObjects.SignOnElements".toLowerCase()))
		{
			// <inputType:"ajaxsubmit"/>
			returnValue = "ajaxsubmit";
		}
		else if(elementInputType.toLowerCase().contains("RandomLettersFormInfo:#CommonServices.REST.ResponseObjects.SignOnElements".toLowerCase()))
		{
			// <inputType:"randomletters"/>
			returnValue = "randomletters";
		}
		else if(elementInputType.toLowerCase().contains("RandomQuestionFormInfo:#CommonServices.REST.ResponseObjects.SignOnElements".toLowerCase()))
		{
			// <inputType:"randomquestion"/>
			returnValue = "randomquestion";
		}
		else if(elementInputType.toLowerCase().contains("TuringFormInfo:#CommonServices.REST.ResponseObjects.SignOnElements".toLowerCase()))
		{
			// <inputType:"turingimage"/>
			returnValue = "turingimage";
		}
		
		return returnValue;
	}
	
	public String getInputType()
	{
		return this.inputType;
	}
	
	/**
	 * Setters store values as given; none of the constructor's token parsing or xpath
	 * normalization is applied.
	 */
	public void setInputType(String elementInputType)
	{
		this.inputType = elementInputType;
	}
	
	public String getXPath()
	{
		return this.xPath;
	}
	
	public void setXPath(String elementXPath)
	{
		this.xPath = elementXPath;
	}
	
	public String getXPathValue()
	{
		return this.xPathValue;
	}
	
	public void setXPathValue(String elementXPathValue)
	{
		this.xPathValue = elementXPathValue;
	}
	
	public int getOptional()
	{
		return this.optional;
	}
	
	public void setOptional(int elementOptionValue)
	{
		this.optional = elementOptionValue;
	}
	
	public int getStrict()
	{
		return this.strict;
	}
	
	public void setStrict(int elementStrictValue)
	{
		this.strict = elementStrictValue;
	}

	public int getNotifyOnSubmit()
	{
		return this.notifyOnSubmit;
	}
	
	public String getDisableClassName()
	{
		return this.disableClassName;
	}
	
	public String getEnableClassName()
	{
		return this.enableClassName;
	}
	
	public void setNotifyOnSubmit(int elementNotifyOnSubmit)
	{
		this.notifyOnSubmit = elementNotifyOnSubmit;
	}

}
