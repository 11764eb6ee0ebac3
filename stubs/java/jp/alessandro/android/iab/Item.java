// Plain stand-in for Item of the jp.alessandro in-app billing library (not served): one product's
// store details, its sku and its price as the store formats it.
package jp.alessandro.android.iab;

public class Item {
    private final String sku;
    private final String price;

    public Item(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
