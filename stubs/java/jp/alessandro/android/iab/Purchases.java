// Plain stand-in for Purchases of the jp.alessandro in-app billing library (not served): the
// products the user owns.
package jp.alessandro.android.iab;

import java.util.List;

public class Purchases {
    private final List<Purchase> purchases;

    public Purchases(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public List<Purchase> getAll() {
        return purchases;
    }
}
