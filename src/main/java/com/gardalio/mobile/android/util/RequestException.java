package com.gardalio.mobile.android.util;

/**
 * Unchecked failure of a service request; ServiceClient catches it around its GET and POST.
 */
public class RequestException extends RuntimeException
{
}
