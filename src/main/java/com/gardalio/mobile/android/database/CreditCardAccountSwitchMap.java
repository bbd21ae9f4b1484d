/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.gardalio.mobile.android.database;

class CreditCardAccountSwitchMap {

}
