// Plain stand-in for PurchaseType of the jp.alessandro in-app billing library (not served).
package jp.alessandro.android.iab;

public enum PurchaseType {
    IN_APP, SUBSCRIPTION
}
