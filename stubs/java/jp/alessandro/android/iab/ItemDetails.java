// Plain stand-in for ItemDetails of the jp.alessandro in-app billing library (not served): the store
// details of the products asked for, by sku.
package jp.alessandro.android.iab;

import java.util.Map;

public class ItemDetails {
    private final Map<String, Item> items;

    public ItemDetails(Map<String, Item> items) {
        this.items = items;
    }

    public boolean hasItemId(String sku) {
        return items.containsKey(sku);
    }

    public Item getByItemId(String sku) {
        return items.get(sku);
    }
}
