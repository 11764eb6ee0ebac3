// Plain stand-in for BillingProcessor of the jp.alessandro in-app billing library (not served; the app
// store's billing can't be had on this host). The store answers UNPAID: every purchase ends as not
// paid, and no purchase is ever owned. Nothing here can mark a purchase as paid. Its catalogue lists
// the app's three no-ads products with a price each, so their offers can be shown.
package jp.alessandro.android.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.alessandro.android.iab.handler.InventoryHandler;
import jp.alessandro.android.iab.handler.ItemDetailsHandler;
import jp.alessandro.android.iab.handler.PurchaseHandler;
import jp.alessandro.android.iab.response.PurchaseResponse;

public class BillingProcessor {
    private static final Map<String, String> CATALOGUE = new LinkedHashMap<>();

    static {
        CATALOGUE.put("com.caltarex.browser.noads1", "$0.99");
        CATALOGUE.put("com.caltarex.browser.noads2", "$2.99");
        CATALOGUE.put("com.caltarex.browser.noads3", "$4.99");
    }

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

    public void getItemDetails(PurchaseType purchaseType, ArrayList<String> itemIds, ItemDetailsHandler handler) {
        Map<String, Item> items = new LinkedHashMap<>();
        for (String itemId : itemIds) {
            if (CATALOGUE.containsKey(itemId)) {
                items.put(itemId, new Item(itemId, CATALOGUE.get(itemId)));
            }
        }
        handler.onSuccess(new ItemDetails(items));
    }

    public void getInventory(PurchaseType purchaseType, InventoryHandler handler) {
        handler.onSuccess(new Purchases(Collections.<Purchase>emptyList()));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}
