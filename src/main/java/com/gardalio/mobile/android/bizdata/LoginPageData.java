/*
 * Serializable holder for one login page: a list of LoginElementData entries plus an optional
 * flag, with the list created lazily when elements are added one at a time.
 */
package com.gardalio.mobile.android.bizdata;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginPageData implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 4751906685537350122L;

    private boolean optional;

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    private ArrayList<LoginElementData> loginElements;

    public LoginPageData() {
    }

    /**
     * Returns true as soon as any element has an empty XPath, not only when all do. The list must
     * be non-null here, because the no-argument constructor leaves it unset.
     */
    public boolean isLoginPageBlank(){
        boolean hasEmptyXPath = false;
        for(int i=0; i < loginElements.size(); i++){
            if(loginElements.get(i).getXPath().isEmpty()){
                hasEmptyXPath = true;
                break;
            }
        }
        return hasEmptyXPath;

    }

    public LoginPageData(ArrayList<LoginElementData> loginElements) {
        this.loginElements = loginElements;
    }

    public ArrayList<LoginElementData> getLoginElements() {
        return loginElements;
    }

    public void setLoginElements(ArrayList<LoginElementData> loginElements) {
        this.loginElements = loginElements;
    }

    public void addLoginElement(LoginElementData loginElement){
        if(loginElements == null) {
            loginElements = new ArrayList<LoginElementData>();
        }
        loginElements.add(loginElement);
    }
}
