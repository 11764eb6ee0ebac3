// Plain stand-in for InventoryHandler of the jp.alessandro in-app billing library (not served).
package jp.alessandro.android.iab.handler;

import jp.alessandro.android.iab.BillingException;
import jp.alessandro.android.iab.Purchases;

public interface InventoryHandler {
    void onSuccess(Purchases purchases);

    void onError(BillingException e);
}
