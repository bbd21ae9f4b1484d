/*
 * Mutable holder that pairs an input type with an XPath expression and an XPath value. It is
 * filled either by the three-argument constructor or by setters after the no-argument constructor,
 * which leaves every field null. Unlike the database classes beside it, it does not extend
 * DataObject, so it has no key or timestamps.
 */
package com.gardalio.mobile.android.database;

public class LoginElementData {
    private String inputType;
    private String xPath;
    private String xPathValue;

    public LoginElementData(String inputType, String xPath, String xpathValue){
        super();
        this.inputType = inputType;
        this.xPath = xPath;
        this.xPathValue = xpathValue;
    }

    public LoginElementData(){}

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getXPath() {
        return xPath;
    }

    public void setXPath(String xpath) {
        this.xPath = xpath;
    }

    public String getXPathValue() {
        return xPathValue;
    }

    public void setXPathValue(String xPathValue) {
        this.xPathValue = xPathValue;
    }
}
