// Plain stand-in for PurchaseHandler of the jp.alessandro in-app billing library (not served).
package jp.alessandro.android.iab.handler;

import jp.alessandro.android.iab.response.PurchaseResponse;

public interface PurchaseHandler {
    void call(PurchaseResponse response);
}
