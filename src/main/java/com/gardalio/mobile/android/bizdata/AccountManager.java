/*
 * Passes account changes between callers and the database layer. Saves and updates must first pass
 * a name check that ignores case and skips partner-category accounts, then have VaultKeyManager
 * confirm the supplied key, before the record's sensitive fields are hidden with that key and
 * written. Results come back as small integer codes rather than exceptions. Deletes also need a
 * valid key, and they remove the favicon cached for the account's domain. The read helpers pass
 * straight through to the data access object, and some of them filter by category with a where
 * clause.
 */
package com.gardalio.mobile.android.bizdata;

import com.gardalio.mobile.android.database.DatabaseAccessObject;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.util.FaviconLoader;

import java.io.File;
import java.util.List;

public class AccountManager {

    /**
     * Created lazily on the first getInstance call; the constructor is private, so getInstance is
     * the only way to get it.
     */
    private static AccountManager instance;
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }
    private AccountManager(){}
    /**
     * Returns 0 on success, 1 when a non-partner account already uses the name, and 3 when the key
     * fails verification. The checks run in that order, so a duplicate name is reported even when
     * the key is bad. The data is hidden with the key and given a creation time only after both
     * checks pass.
     */
    public int saveAccount(AccountSecureData accountData, byte[] secureKey){
        int accountError = 0;

        // Check that an account with the given name does not already exist, if not Partner type.
        if (accountData.getCategoryType() != CategoryType.PARTNER && hasDuplicateName(accountData, false)) {
            accountError = 1;
        } else if(!VaultKeyManager.verifyTestKey(secureKey)) {
            accountError = 3;           // encryptionKey supplied was not valid
        } else {
            accountData.hideAllSecureData(secureKey);
            accountData.setTimeCreated(System.currentTimeMillis());
            DatabaseAccessObject.getInstance().insertDataObject(DataType.ACCOUNT, accountData.getKey(), accountData);
            Tracker.getInstance().trackAccountCounts();
        }

        return accountError;
    }

    /**
     * The code starts at 1 and is raised to 2, 3 and then 0 as each gate passes: 1 means a
     * duplicate name, 2 means no stored record has this key, and 3 means the key was rejected.
     * Partner accounts skip the name check, and the creation time is left as stored.
     */
    public int updateAccount(AccountSecureData accountData, byte[] secureKey) {
        int accountError = 1;

        // Check that an account with the given name does not already exist.
        if (accountData.getCategoryType() == CategoryType.PARTNER || !hasDuplicateName(accountData, true)) {
            accountError = 2;
            AccountSecureData originalAccountSecureData = DatabaseAccessObject.getInstance().getDataObject(DataType.ACCOUNT, accountData.getKey(), AccountSecureData.class);
            if (originalAccountSecureData != null) {
                accountError =  3;
                if(VaultKeyManager.verifyTestKey(secureKey)) {
                    accountError = 0;
                    accountData.hideAllSecureData(secureKey);
                    DatabaseAccessObject.getInstance().editDataObject(DataType.ACCOUNT, accountData.getKey(), accountData);
                }
            }
        }
        return accountError;
    }

    /**
     * Scans every stored account, skipping partners, and compares lowercased names; when
     * checkOthers is set, the entry sharing the candidate's key is excluded. Example: renaming key
     * A to "Bank" while key B is named "bank" is a duplicate, but keeping A's own name "Bank" is
     * not.
     */
    private boolean hasDuplicateName(AccountSecureData accountData, boolean checkOthers) {
        boolean isDuplicate = false;

        // Check that there is no Account with the same name, ignoring case
        for(AccountSecureData accountSecureData : getAllAccounts()) {
            if(accountSecureData.getCategoryType() != CategoryType.PARTNER) {
                if ((!checkOthers || !accountSecureData.getKey().equals(accountData.getKey()))
                        && accountSecureData.getName().toLowerCase().equals(accountData.getName().toLowerCase())) {
                    isDuplicate = true;
                    break;
                }
            }
        }

        return isDuplicate;
    }

    /**
     * Does nothing, and reports nothing, when the key fails verification. Otherwise it removes the
     * record, tracks the counts again and deletes any favicon file cached for the domain.
     */
    public void deleteAccount(AccountSecureData accountData, byte[] secureKey) {
        if(VaultKeyManager.verifyTestKey(secureKey)) {
            DatabaseAccessObject.getInstance().removeDataObject(DataType.ACCOUNT, accountData.getKey());
            Tracker.getInstance().trackAccountCounts();
            File file = FaviconLoader.getCacheFile(accountData.getDomain());
            if(file != null && file.exists()){
                file.delete();
            }
        }
    }

    public List<AccountSecureData> getAllAccounts() {
        return DatabaseAccessObject.getInstance().getAllDataObjectsOfType(
                DataType.ACCOUNT, AccountSecureData.class);
    }

    public AccountSecureData getAccount(String objectKey) {
        return DatabaseAccessObject.getInstance().getDataObject(DataType.ACCOUNT, objectKey, AccountSecureData.class);
    }

    /**
     * The clause is built from the category enum's toString, so that text must match how
     * category_type is stored.
     */
    public List<AccountSecureData> getFinancialAccounts() {
        return getAccountsWhere("category_type='" + CategoryType.FINANCIAL.toString() + "'");
    }

    public List<AccountSecureData> getOtherAccounts() {
        return getAccountsWhere("category_type='" + CategoryType.OTHER.toString() + "'");
    }

    public List<AccountSecureData> getPartnerAccounts() {
        return getAccountsWhere("category_type='" + CategoryType.PARTNER.toString() + "'");
    }

    /**
     * The != selects every category except partner.
     */
    public List<AccountSecureData> getNonPartnerAccounts() {
        return getAccountsWhere("category_type!='" + CategoryType.PARTNER.toString() + "'");
    }

    /**
     * Hands the clause to the data access object unchanged, limited to account records.
     */
    public List<AccountSecureData> getAccountsWhere(String whereClause) {
        return DatabaseAccessObject.getInstance().getDataObjectsOfType(
                DataType.ACCOUNT, AccountSecureData.class, whereClause);
    }

    /**
     * Removes every account row without asking for a key.
     */
    public void deleteAllAccounts() {
        DatabaseAccessObject.getInstance().removeAllDataObjectsOfType(DataType.ACCOUNT);
    }

    public List<String> getAccountKeys() {
        return ((DatabaseAccessObject)DatabaseAccessObject.getInstance()).getKeys(DataType.ACCOUNT);
    }
}
