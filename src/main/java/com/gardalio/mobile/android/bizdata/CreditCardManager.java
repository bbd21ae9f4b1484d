/*
 * Manages stored credit cards the same way accounts are managed. Saves and updates must pass a
 * description check that ignores case and a VaultKeyManager key check before the card's sensitive
 * fields are hidden with the key and written through the data access object. Outcomes are integer
 * codes. Deleting a card and reading a single card also report to the Tracker, so looking a card
 * up counts as a view.
 */
package com.gardalio.mobile.android.bizdata;

import com.gardalio.mobile.android.database.DatabaseAccessObject;
import com.gardalio.mobile.android.tracking.Tracker;

import java.util.List;

public class CreditCardManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CreditCardManager instance;

    public static CreditCardManager getInstance() {
        if (instance == null) {
            instance = new CreditCardManager();
        }
        return instance;
    }

    /**
     * Returns 0 on success, 1 when another card has the same description, 2 when a card with this
     * key is already stored, and 3 when the key is rejected; the first check that fails decides
     * the code.
     */
    public int saveCard(CreditCardSecureData creditCardSecureData, byte[] secureKey) {
        // Check that an credit card with the given name does not exist.
        int cardError = 0;
        if (hasDuplicate(creditCardSecureData, false)) {
            cardError = 1;
        } else if (DatabaseAccessObject.getInstance().getDataObject(DataType.CREDIT_CARD, creditCardSecureData.getKey(), CreditCardSecureData.class) != null) {
            cardError = 2;
        } else if(!VaultKeyManager.verifyTestKey(secureKey)) {
            cardError = 3;              // encryptionKey supplied was not valid
        } else {
            creditCardSecureData.hideAllSecureData(secureKey);
            creditCardSecureData.setTimeCreated(System.currentTimeMillis());
            DatabaseAccessObject.getInstance().insertDataObject(DataType.CREDIT_CARD, creditCardSecureData.getKey(), creditCardSecureData);
            Tracker.getInstance().trackAccountCounts();
        }
        return cardError;
    }

    /**
     * Uses staged codes: it starts at 1, moves to 2 once the description check passes, moves to 3
     * once the stored card is found, and reaches 0 only when the key verifies and the edit is
     * written.
     */
    public int updateCard(CreditCardSecureData creditCardSecureData, byte[] secureKey) {
        int cardError = 1;
        if (!hasDuplicate(creditCardSecureData, true)) {
            cardError = 2;
            CreditCardSecureData originalCreditCard = DatabaseAccessObject.getInstance().getDataObject(DataType.CREDIT_CARD, creditCardSecureData.getKey(), CreditCardSecureData.class);
            if (originalCreditCard != null) {
                cardError = 3;
                if(VaultKeyManager.verifyTestKey(secureKey)) {
                    cardError = 0;
                    creditCardSecureData.hideAllSecureData(secureKey);
                    DatabaseAccessObject.getInstance().editDataObject(DataType.CREDIT_CARD, creditCardSecureData.getKey(), creditCardSecureData);
                }
            }
        }
        return cardError;
    }

    /**
     * Compares descriptions, ignoring case, across all stored cards; checkOthers skips the card
     * with the same key so an update can keep its own description. Unlike accounts, no category is
     * exempt.
     */
    private boolean hasDuplicate(CreditCardSecureData creditCardSecureData, boolean checkOthers) {
        boolean isDuplicate = false;
        for(CreditCardSecureData secureData : getAllCards()) {
            if ((!checkOthers || !secureData.getKey().equals(creditCardSecureData.getKey()))
                    && secureData.getDescription().equalsIgnoreCase(creditCardSecureData.getDescription())) {
                isDuplicate = true;
                break;
            }
        }
        return isDuplicate;
    }

    /**
     * Does nothing when the card is not stored or the key fails. The deleted card's type is
     * tracked before the counts are refreshed.
     */
    public void deleteCard(CreditCardSecureData creditCardSecureData, byte[] secureKey) {
        if (DatabaseAccessObject.getInstance().getDataObject(
                DataType.CREDIT_CARD, creditCardSecureData.getKey(), CreditCardSecureData.class) != null) {

            if(VaultKeyManager.verifyTestKey(secureKey)) {
                DatabaseAccessObject.getInstance().removeDataObject(
                        DataType.CREDIT_CARD, creditCardSecureData.getKey());
                Tracker.getInstance().trackCardDeleted(creditCardSecureData.getTypeOfCard());
                Tracker.getInstance().trackAccountCounts();
            }
        }
    }

    public List<CreditCardSecureData> getAllCards() {
        return DatabaseAccessObject.getInstance().getAllDataObjectsOfType(DataType.CREDIT_CARD, CreditCardSecureData.class);
    }

    public List<String> getCardKeys() {
        return ((DatabaseAccessObject)DatabaseAccessObject.getInstance()).getKeys(DataType.CREDIT_CARD);
    }

    /**
     * Each successful lookup records a view for the card's type, so any caller that only needs the
     * data also adds to that count.
     */
    public CreditCardSecureData getCard(String objectKey) {
        CreditCardSecureData creditCardSecureData = DatabaseAccessObject.getInstance().getDataObject(DataType.CREDIT_CARD, objectKey, CreditCardSecureData.class);
        if(creditCardSecureData != null){
            Tracker.getInstance().trackCardViewed(creditCardSecureData.getTypeOfCard());
        }
        return creditCardSecureData;
    }

    /**
     * Clears all cards with no key check and no tracking.
     */
    public void deleteAllCards() {
        DatabaseAccessObject.getInstance().removeAllDataObjectsOfType(DataType.CREDIT_CARD);
    }
}
