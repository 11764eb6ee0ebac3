// Plain stand-in for BillingException of the jp.alessandro in-app billing library (not served).
package jp.alessandro.android.iab;

public class BillingException extends Exception {
    private final int errorCode;

    public BillingException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
