/*
 * Declares an empty final class with no fields or methods.
 */
package com.gardalio.mobile.android;

public final class AppConstants {
}
