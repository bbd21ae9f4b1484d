package com.gardalio.mobile.android.bizdata;

/**
 * The kind of a stored data object; it picks the table it is kept in
 * (accounts, credit cards, or the general data table).
 */
public enum DataType
{
	ACCOUNT,
	CREDIT_CARD,
	OTHER
}
