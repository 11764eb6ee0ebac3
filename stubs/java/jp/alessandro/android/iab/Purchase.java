// Plain stand-in for Purchase of the jp.alessandro in-app billing library (not served): one owned
// product. The billing stand-in never hands one out.
package jp.alessandro.android.iab;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
