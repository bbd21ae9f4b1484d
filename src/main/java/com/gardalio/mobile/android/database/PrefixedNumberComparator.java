package com.gardalio.mobile.android.database;

import java.util.Comparator;

/**
 * Simple Comparator for prefixed numbers
 *
 */
class PrefixedNumberComparator implements Comparator<String> {

    /** The prefix that comes before the number */
    private final String prefix;


    /** The DataObject passed in on construction */
    private final DataObject dataObject;

    /**
     * Main constructor
     * 
     * @param dataObject
     * @param prefix
     */
    PrefixedNumberComparator(DataObject dataObject, String prefix) {
        // The data object is stored but never read by the comparison.
        this.dataObject = dataObject;
        this.prefix = prefix;
    }

    @Override
    public int compare(String key1, String key2) {
        return comparePrefixedNumbers(key1, key2);
    }

    /**
     * Compare the prefixed numbers.
     * 
     * @param key1
     * @param key2
     * @return See {@link java.util.Comparator#compare(Object, Object)}
     */
    public int comparePrefixedNumbers(String key1, String key2) {
        // Every occurrence of the prefix is removed, not only a leading one; the remainder must
        // parse as an int, so "item12" with prefix "item" gives 12, and a non-numeric rest throws
        // NumberFormatException.
        int first = Integer.parseInt(key1.replace(prefix, ""));
        int second = Integer.parseInt(key2.replace(prefix, ""));
        // Compares numerically, so "item9" sorts before "item10" unlike plain string order.
        if (first > second) {
            return 1;
        } else if (first < second) {
            return -1;
        }
        return 0;

    }

}
