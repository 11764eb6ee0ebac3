// Plain stand-in for PurchaseResponse of the jp.alessandro in-app billing library (not served): the
// purchased sku on success, else the exception.
package jp.alessandro.android.iab.response;

import jp.alessandro.android.iab.BillingException;

public class PurchaseResponse {
    private final String sku;
    private final BillingException exception;

    public PurchaseResponse(String sku, BillingException exception) {
        this.sku = sku;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public String getSku() {
        return sku;
    }

    public BillingException getException() {
        return exception;
    }
}
