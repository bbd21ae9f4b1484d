package com.gardalio.mobile.android.interfaces;

import com.gardalio.mobile.android.items.BrowseItem;

/**
 * A listener for an Item.
 * 
 */
public interface ItemListener {

    /**
     * Adding and removing are reported by separate callbacks, each given the affected item.
     */
    void onAdd(BrowseItem addedItem);

    void onRemove(BrowseItem removedItem);

}
