/*
 * Declares an empty package-private class with no members.
 */
package com.gardalio.mobile.android.adapter;

class AdapterPlaceholder {
}
