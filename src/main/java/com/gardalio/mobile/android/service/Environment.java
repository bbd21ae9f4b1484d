/*
 * Names the three deployment environments, each with an upper-case label; fromLabel maps a label
 * string back to a constant, ignoring case.
 */
package com.gardalio.mobile.android.service;

public enum Environment {
    DEVELOPMENT ("DEVELOPMENT"),
    STAGING ("STAGING"),
    PRODUCTION ("PRODUCTION");
    
    private String label;
    
    Environment(String label) { this.label = label; }
    
    public String getLabel() { return this.label; }

    /**
     * Any other label, including an empty one, falls back to DEVELOPMENT; a null label throws
     * NullPointerException.
     */
    public static Environment fromLabel(String label) {
        if(label.equalsIgnoreCase(Environment.PRODUCTION.getLabel()))
            return Environment.PRODUCTION;
        
        if(label.equalsIgnoreCase(Environment.STAGING.getLabel()))
            return Environment.STAGING;
        
        return Environment.DEVELOPMENT;
    }
}
