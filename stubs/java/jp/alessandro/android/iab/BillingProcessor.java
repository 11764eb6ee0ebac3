// Plain stand-in for BillingProcessor of the jp.alessandro in-app billing library (not served; the app
// store's billing can't be had on this host). The store answers UNPAID: every purchase ends as not
// paid, and no purchase is ever owned. Nothing here can mark a purchase as paid.
package jp.alessandro.android.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.alessandro.android.iab.handler.PurchaseHandler;
import jp.alessandro.android.iab.response.PurchaseResponse;

public class BillingProcessor {
    private final PurchaseHandler purchaseHandler;

    public BillingProcessor(Context context, PurchaseHandler purchaseHandler) {
        this.purchaseHandler = purchaseHandler;
    }

    public static boolean isServiceAvailable(Context context) {
        return true;
    }

    public void startPurchase(Activity activity, int requestCode, String itemId, PurchaseType purchaseType, String developerPayload) {
        purchaseHandler.call(new PurchaseResponse(null, new BillingException(Constants.ERROR_PURCHASE_NOT_PAID, "The purchase of " + itemId + " was not paid")));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}
