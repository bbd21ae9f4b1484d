/*
 * Declares generic storage operations on DataObjects addressed by a DataType and a string key:
 * insert, edit, fetch one, list by type with or without a category name, and remove one or all of
 * a type. Each method has its own type parameter S, and the list and fetch methods take the class
 * to return.
 */
package com.gardalio.mobile.android.interfaces;

import com.gardalio.mobile.android.bizdata.DataType;
import com.gardalio.mobile.android.database.DataObject;

import java.util.List;

/**
 * Provides the main interface to the database.
 * 
 */
public interface DatabaseAccessInterface<T extends DataObject> {

	public abstract <S extends DataObject> boolean editDataObject(
			DataType type, String key, S dataObject);

	public abstract <S extends DataObject> boolean insertDataObject(
			DataType type, String key, S dataObject);

	public abstract <S extends DataObject> List<S> getDataObjectsOfType(
			DataType type, Class<S> objectClass, String categoryName);

	public abstract <S extends DataObject> List<S> getAllDataObjectsOfType(
			DataType type, Class<S> objectClass);

	public abstract boolean removeDataObject(DataType type, String key);

	public abstract boolean removeAllDataObjectsOfType(DataType type);

	public abstract <S extends DataObject> S getDataObject(DataType type,
			String key, Class<S> objectClass);

}
