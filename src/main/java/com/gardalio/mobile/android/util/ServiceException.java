/*
 * Exception carrying a severity code, such as SEVERITY_INFO 0 or SEVERITY_ERROR 1, together with a
 * description and cause that are also passed to Exception. toString prints them in brackets, for
 * example "[Severity=1; Description=timeout]", and adds InnerException only when a cause is
 * present.
 */
package com.gardalio.mobile.android.util;

public class ServiceException extends Exception
{
    public static int SEVERITY_INFO = 0;
    public static int SEVERITY_ERROR = 1;
    
    private int severity;
    private String description;
    private Exception innerException;
    
    public ServiceException(int severity, String description, Exception innerException)
    {
        super(description, innerException);
        this.severity = severity;
        this.description = description;
        this.innerException = innerException;
    }
    
    @Override
    public String toString()
    {
        if (this.innerException == null)
            return String.format("[Severity=%s; Description=%s]", this.severity, this.description);
        else
            return String.format("[Severity=%s; Description=%s; InnerException=%s]",
                                 this.severity, this.description, this.innerException.toString());
    }
}
