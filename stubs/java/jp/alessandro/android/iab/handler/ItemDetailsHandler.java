// Plain stand-in for ItemDetailsHandler of the jp.alessandro in-app billing library (not served).
package jp.alessandro.android.iab.handler;

import jp.alessandro.android.iab.BillingException;
import jp.alessandro.android.iab.ItemDetails;

public interface ItemDetailsHandler {
    void onSuccess(ItemDetails itemDetails);

    void onError(BillingException e);
}
