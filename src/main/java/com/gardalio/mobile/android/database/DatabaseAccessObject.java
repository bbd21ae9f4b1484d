package com.gardalio.mobile.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.test.RenamingDelegatingContext;

import com.google.gson.Gson;
import com.google.inject.Singleton;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.bizdata.AccountSecureData;
import com.gardalio.mobile.android.bizdata.CategoryType;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;
import com.gardalio.mobile.android.bizdata.DataType;
import com.gardalio.mobile.android.dependencyinjection.InjectorHolder;
import com.gardalio.mobile.android.interfaces.DatabaseAccessInterface;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.GsonProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to the local database and provides methods for handling all
 * the data operations needed by the app.
 */
@Singleton
public class DatabaseAccessObject<T extends DataObject> extends SQLiteOpenHelper implements DatabaseAccessInterface<T> {
    //Names of tables
    private static final String ACCOUNT_TABLE = "AccountTable";
    /**
     * Version 2 keeps accounts and credit cards in their own tables; version 1 held everything in
     * DataTable.
     */
    private static final String CREDIT_CARD_TABLE = "CreditCardTable";
    private static final String DATA_TABLE = "DataTable";

    // Template for keys in ccs table
    public static final String CC_KEY_TEMPLATE = "CreditCard";
    //KEY to CC Key list
    @Deprecated
    public static final String CC_KEY_LIST_KEY = "CreditCardKeys";

    // Template for keys in account table ; used to obtain next account key
    public static final String ACCOUNT_KEY_TEMPLATE = "Account";
    //KEY to Account Key list
    @Deprecated
    public static final String ACCOUNT_KEY_LIST_KEY = "AccountKeys";

    // Column names for tables
    public static final String KEY_COL = "key";
    public static final String VAL_COL = "value";
    public static final String JS_KEY = "JScriptKey";

    //we need to store the category for accounts so we can sort them by type
    public static final String ACCOUNT_CATEGORY_TYPE_COL = "category_type";

    //The name of our database
    private static final String DB_NAME = "gardalio.db";

    //The current version of our database
    private static final int DB_VER = 2;
    //A reference to our dao to allow us to only give the "rest of the app" one and only one instance of the DAO
    private static DatabaseAccessInterface<DataObject> dao;
    //allows us to swap in the context_mock at a later point if needed
    private static Context contextToUse;
    //Create Table statements
    private static final String CREATE_DATA_TABLE = "CREATE TABLE IF NOT EXISTS DataTable (key TEXT PRIMARY KEY,value TEXT);";
    /**
     * category_type is stored beside the JSON so accounts can be queried by category without
     * parsing.
     */
    private static final String CREATE_ACCOUNT_TABLE = "CREATE TABLE IF NOT EXISTS AccountTable (key TEXT NOT NULL PRIMARY KEY,category_type TEXT,value TEXT);";
    private static final String CREATE_CREDIT_CARD_TABLE = "CREATE TABLE IF NOT EXISTS CreditCardTable (key TEXT NOT NULL PRIMARY KEY,value TEXT);";

    //returns an instance of our dao
    public static DatabaseAccessInterface<DataObject> getInstance() {
        // Lazy and unsynchronized, so two threads arriving at the same moment could each create an
        // instance.
        if (dao == null) {
            contextToUse = WSApplication.getInstance().getApplicationContext();
            dao = InjectorHolder.getInjector().getInstance(DatabaseAccessInterface.class);
        }
        return dao;
    }

    //returns an instance of a dao that points to a file that is mocked out
    public static DatabaseAccessInterface<DataObject> getInstanceMockFile() {
        Context realContext = WSApplication.getInstance().getApplicationContext();
        //if the current dao uses the real context, start over with the mock file
        if (dao != null && contextToUse.equals(realContext)) {
            dao = null;
        }
        if (dao == null) {
            //set the context
            contextToUse = new RenamingDelegatingContext(WSApplication.getInstance().getApplicationContext(), "test_");
            dao = InjectorHolder.getInjector().getInstance(DatabaseAccessInterface.class);
        }
        return dao;
    }

    /**
     * Sets up the database helper using the current context
     */
    public DatabaseAccessObject() {
        // contextToUse must be set before the injector builds this object, which is why both
        // getInstance methods assign it first.
        super(contextToUse, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DATA_TABLE);
        db.execSQL(CREATE_ACCOUNT_TABLE);
        db.execSQL(CREATE_CREDIT_CARD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.logInfo("Upgrading Database");
        // Only the 1 to 2 step is handled; any other version pair leaves the schema unchanged.
        if(oldVersion == 1 && newVersion == 2) {
            Gson gson = GsonProvider.getGson();

            //Credit Card Upgrade Path
            //get all the credit cards and insert them
            Cursor ccQuery = db.query(DATA_TABLE, null, KEY_COL  + "=?", new String[] {CC_KEY_LIST_KEY}, null, null, null);
            List<String> ccAccounts = new ArrayList<String>();
            List<String> ccKeys = new ArrayList<String>();
            // Each record found through the old key list is read and then removed from DataTable
            // before the new tables exist.
            if (ccQuery.getCount() > 0) {
                ccQuery.moveToFirst();
                DataKeyList dataKeyList = gson.fromJson(ccQuery.getString(ccQuery.getColumnIndex(VAL_COL)), DataKeyList.class);
                for (String key : dataKeyList.getList()) {
                    Cursor ccRecordQuery = db.query(DATA_TABLE, null, KEY_COL  + "=?", new String[] {key}, null, null, null);
                    if (ccRecordQuery.getCount() > 0) {
                        ccRecordQuery.moveToFirst();
                        ccAccounts.add(ccRecordQuery.getString(ccRecordQuery.getColumnIndex(VAL_COL)));
                        ccKeys.add(key);
                        db.delete(DATA_TABLE, KEY_COL + "=?" , new String[] {key});     //delete the key out of the main table

                    }
                    closeCursor(ccRecordQuery);
                }
            }
            // The old key list row is removed even when it was missing or empty.
            db.delete(DATA_TABLE, KEY_COL + "=?" , new String[] {CC_KEY_LIST_KEY}); //Clean up the cc key
            closeCursor(ccQuery);

            AppLog.logDebug(ACCOUNT_KEY_LIST_KEY);
            Cursor accountQuery = db.query(DATA_TABLE, null, KEY_COL  + "=?", new String[] {ACCOUNT_KEY_LIST_KEY}, null, null, null);
            List<String> stringAccounts = new ArrayList<String>();
            List<String> accountKeys = new ArrayList<String>();
            if (accountQuery.getCount() > 0){
                accountQuery.moveToFirst();
                DataKeyList keyList = gson.fromJson(accountQuery.getString(accountQuery.getColumnIndex(VAL_COL)), DataKeyList.class);
                ArrayList<String> list = keyList.getList();
                AppLog.logDebug(list.toString());
                for(String key : list){
                    AppLog.logDebug(key);
                    Cursor accountRecordQuery = db.query(DATA_TABLE, null, KEY_COL  + "=?", new String[] {key}, null, null, null);
                    if (accountRecordQuery.getCount() > 0) {
                        accountRecordQuery.moveToFirst();
                        stringAccounts.add(accountRecordQuery.getString(accountRecordQuery.getColumnIndex(VAL_COL)));
                        accountKeys.add(key);
                        db.delete(DATA_TABLE, KEY_COL + "=?", new String[]{key});
                    }
                    closeCursor(accountRecordQuery);
                }
            }
            db.delete(DATA_TABLE, KEY_COL + "=?" , new String[] {ACCOUNT_KEY_LIST_KEY}); //Clean up the acct key
            closeCursor(accountQuery);

            //Now create the new tables
            db.execSQL(CREATE_ACCOUNT_TABLE);
            db.execSQL(CREATE_CREDIT_CARD_TABLE);

            for(int i = 0; i < ccAccounts.size(); i++) {
                String value = ccAccounts.get(i);
                // A record that fails to parse is logged and dropped; its row has already been
                // deleted above. Each record keeps the key it was stored under.
                try {
                    CreditCardSecureData data = gson.fromJson(value, CreditCardSecureData.class);
                    ContentValues cv = new ContentValues();
                    cv.put(KEY_COL, ccKeys.get(i));
                    cv.put(VAL_COL, value);
                    db.insert(CREDIT_CARD_TABLE,null, cv);
                } catch (Exception e) {
                    AppLog.logError("Error trying to upgrade DB, Falied parsing json to get CC Data - " + e.getMessage());
                }
            }

            for(int i = 0; i < stringAccounts.size(); i++) {
                String value = stringAccounts.get(i);
                try{
                    ContentValues cv = new ContentValues();
                    AccountSecureData data = gson.fromJson(value, AccountSecureData.class);
                    // An account stored without a category takes the one its database id range gives
                    if (data.getCategoryType() == null) {
                        data.setCategoryType(data.getDatabaseId() <= 255 ? CategoryType.OTHER : CategoryType.FINANCIAL);
                        value = gson.toJson(data);
                    }
                    cv.put(VAL_COL, value);
                    cv.put(ACCOUNT_CATEGORY_TYPE_COL, data.getCategoryType().toString());
                    cv.put(KEY_COL, accountKeys.get(i));
                    db.insert(ACCOUNT_TABLE, null, cv);
                }
                catch(Exception e) {
                    AppLog.logError("Error trying to upgrade DB, Falied parsing json to get Account Name - " + e.getMessage());
                }
            }
        }
    }

    /*
     * Gets a Data Object from the database and
     * returns it properly cast. Returns null if there is no Data Object
     * stored with the key.
     */
    public synchronized <S extends DataObject> S getDataObject(DataType type, String key, Class<S> objectClass) {
        //query
        SQLiteDatabase db = this.getReadableDatabase();

        // Any type not listed falls back to DataTable.
        String tableName = DATA_TABLE;
        switch (type) {
            case ACCOUNT:
                tableName = ACCOUNT_TABLE;
                break;
            case CREDIT_CARD:
                tableName = CREDIT_CARD_TABLE;
                break;
            case OTHER:
                tableName = DATA_TABLE;
                break;
        }

        Cursor cursor = db.query(tableName, null, KEY_COL + "=?", new String[]{key}, null, null, null);
        // The database is closed before the cursor is read; this relies on the cursor still
        // holding its loaded window.
        cursor.moveToFirst();
        db.close();

        //parse
        if (cursor.getCount() > 0) {
            String json = cursor.getString(cursor.getColumnIndex(VAL_COL));
            Gson gson = GsonProvider.getGson();
            S returnObject = gson.fromJson(json, objectClass);
            // The key is not part of the stored JSON, so it is put back from the lookup key.
            if (returnObject instanceof DataObject) {
                returnObject.setKey(key);
            }
            closeCursor(cursor);

            return returnObject;
        }
        closeCursor(cursor);

        return null;
    }

    /*
     * Gets all Data Objects of a type from the database and
    * returns them properly cast. Returns an empty list if there are no Data Objects
    * of that type.
    */
    public <S extends DataObject> List<S> getAllDataObjectsOfType(DataType dataType, Class<S> objectClass) {
        return getDataObjectsOfType(dataType, objectClass, null);
    }

    /**
     * selectionRule is a raw WHERE clause with no arguments; null returns every row. Keys are not
     * set on the objects returned.
     */
    public synchronized <S extends DataObject> List<S> getDataObjectsOfType(DataType dataType, Class<S> objectClass, String selectionRule ) {
        SQLiteDatabase db = this.getReadableDatabase();

        String tableName = DATA_TABLE;
        switch (dataType) {
            case ACCOUNT:
                tableName = ACCOUNT_TABLE;
                break;
            case CREDIT_CARD:
                tableName = CREDIT_CARD_TABLE;
                break;
            case OTHER:
                tableName = DATA_TABLE;
                break;
        }

        long queryStart = System.currentTimeMillis();
        Cursor cursor = db.query(tableName, null, selectionRule, null, null, null, null);
        long queryTimeTaken = System.currentTimeMillis() - queryStart;
        AppLog.logDebug("DAO - Time taken to query the database ", queryTimeTaken);

        List<S> objectList = new ArrayList<S>();
        long parsingTimeStart = System.currentTimeMillis();
        Gson gson = GsonProvider.getGson();
        while (cursor.moveToNext()) {
            //pull out the JSON and map to objects
            String json = cursor.getString(cursor.getColumnIndex(VAL_COL));
            S returnObject = gson.fromJson(json, objectClass);
            objectList.add(returnObject);
        }
        long parsingTimeTaken = System.currentTimeMillis() - parsingTimeStart;
        AppLog.logDebug("DAO - Time taken to parse JSON and contruct JSON objects ", parsingTimeTaken);
        db.close();
        closeCursor(cursor);
        return objectList;
    }

    /**
     * Puts the passed in Data Object into the database
     * using the passed in key to lookup the Data Object.
     * method is synchronized to prevent two writes from occurring simultaneously
     *
     * @return True is write was successful
     */
    public synchronized <S extends DataObject> boolean insertDataObject(DataType type, String key, S data) {
        Gson gson = GsonProvider.getGson();
        String json = gson.toJson(data);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_COL, key);
        cv.put(VAL_COL, json);
        String tableName = DATA_TABLE;
        switch (type) {
            case ACCOUNT:
                tableName = ACCOUNT_TABLE;
                // Account data must be an AccountSecureData with a category type, or this cast or
                // toString throws.
                cv.put(ACCOUNT_CATEGORY_TYPE_COL, ((AccountSecureData)data).getCategoryType().toString());
                break;
            case CREDIT_CARD:
                tableName = CREDIT_CARD_TABLE;
                break;
            case OTHER:
                tableName = DATA_TABLE;
                break;
        }

        //check if an item already exists with the key; if so nothing is inserted
        Cursor cursor = db.query(tableName, null, KEY_COL + "=?", new String[]{key}, null, null, null);
        long rowId;
        // A check followed by an insert; the synchronized method keeps this instance's writes from
        // interleaving.
        if (cursor.getCount() <= 0) {
            rowId = db.insert(tableName, null, cv);
        } else {
            rowId = -1;
        }

        closeCursor(cursor);
        db.close();

        //Set the return value;
        boolean ret = true;
        if (rowId == -1) {
            ret = false;
        }
        return ret;
    }

    /**
     * Replaces the DataObject currently in the database that is
     * stored with the passed in key with the new DataObject. Fails if there is no DataObject
     * with the corresponding key in the database.
     *
     * @return True is write was successful
     */
    public synchronized <S extends DataObject> boolean editDataObject(DataType type, String key, S data) {
        Gson gson = GsonProvider.getGson();
        String json = gson.toJson(data);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_COL, key);
        cv.put(VAL_COL, json);

        String tableName = DATA_TABLE;
        switch (type) {
            case ACCOUNT:
                tableName = ACCOUNT_TABLE;
                break;
            case CREDIT_CARD:
                tableName = CREDIT_CARD_TABLE;
                break;
            case OTHER:
                tableName = DATA_TABLE;
                break;
        }

        //do the update
        int rowsUpdated = db.update(tableName, cv, KEY_COL + "=?", new String[]{key});

        db.close();

        //Set the return value based on if the key exists in the database or not.
        if (rowsUpdated <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Removes the DataObject currently in the database that is
     * stored with the passed in key.
     *
     * @return True if at least one entry was removed
     */
    public synchronized boolean removeDataObject(DataType type, String key) {
        SQLiteDatabase db = this.getWritableDatabase();

        String tableName = DATA_TABLE;
        switch (type) {
            case ACCOUNT:
                tableName = ACCOUNT_TABLE;
                break;
            case CREDIT_CARD:
                tableName = CREDIT_CARD_TABLE;
                break;
            case OTHER:
                tableName = DATA_TABLE;
                break;
        }

        //do the delete
        int rowsDeleted = db.delete(tableName, KEY_COL + "=?", new String[]{key});
        db.close();

        //Set the return value;
        if (rowsDeleted <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Clears the whole table for the type; returns false if it was already empty.
     */
    public synchronized boolean removeAllDataObjectsOfType(DataType type) {
    	SQLiteDatabase db = this.getWritableDatabase();

        String tableName = DATA_TABLE;
        switch (type) {
            case ACCOUNT:
                tableName = ACCOUNT_TABLE;
                break;
            case CREDIT_CARD:
                tableName = CREDIT_CARD_TABLE;
                break;
            case OTHER:
                tableName = DATA_TABLE;
                break;
        }

        //do the delete
        int rowsDeleted = db.delete(tableName, null, null);
        db.close();
        return (rowsDeleted > 0) ? true : false;
    }

    //get keys only
    public synchronized List<String> getKeys(DataType type) {
        List<String> keyList = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String tableName = null;
        switch (type) {
            case ACCOUNT:
                tableName = ACCOUNT_TABLE;
                break;
            case CREDIT_CARD:
                tableName = CREDIT_CARD_TABLE;
                break;
            case OTHER:
                tableName = DATA_TABLE;
                break;
            default:
                return keyList;
        }

        Cursor cursor = db.query(tableName, new String[]{KEY_COL}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            keyList = new ArrayList<String>();
            do {
                keyList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        db.close();

        return keyList;
    }
    
    /**
     * Close failures are only logged, so cleanup never throws to the caller.
     */
    private void closeCursor(Cursor cursor) {
    	if (cursor != null) {
        	try {
        		cursor.close();
        	} catch (Exception e) {
        		AppLog.logDebug("Exception trying to close cursor " + e.getMessage());
        	}
        }
    }
}
