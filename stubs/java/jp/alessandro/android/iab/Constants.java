// Plain stand-in for the error codes of the jp.alessandro in-app billing library (not served).
package jp.alessandro.android.iab;

public final class Constants {
    public static final int ERROR_PURCHASE_NOT_PAID = 1;

    private Constants() {
    }
}
