/*
 * Keeps its own BillingProcessor to read item details and inventory from the store.
 * bundlesObservable asks for the three bundle skus and pairs each bundle with its store item.
 * successfulPurchaseObservable passes on only the helper's paid results. A restore logs the click,
 * then reads the in-app inventory. It sets the no-ads flag when it finds a matching sku, and then
 * logs and publishes the outcome through onRestoreFinished. onCleared releases this processor.
 */
package com.caltarex.browser.inapps.viewmodel

import androidx.lifecycle.ViewModel
import com.caltarex.browser.inapps.InAppsPurchaseHelper
import com.caltarex.browser.inapps.data.InAppBundle
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.billing.alohaInApps
import com.caltarex.common.utils.billing.alohaNoAdsProduct1
import com.caltarex.common.utils.billing.alohaNoAdsProduct2
import com.caltarex.common.utils.billing.alohaNoAdsProduct3
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.loggers.implmentation.NoAdsPurchaseScreenLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import jp.alessandro.android.iab.BillingException
import jp.alessandro.android.iab.BillingProcessor
import jp.alessandro.android.iab.Item
import jp.alessandro.android.iab.ItemDetails
import jp.alessandro.android.iab.PurchaseType
import jp.alessandro.android.iab.Purchases
import jp.alessandro.android.iab.handler.InventoryHandler
import jp.alessandro.android.iab.handler.ItemDetailsHandler

/**
 * The no-ads products with their store details, the purchases that went through and the restore of
 * earlier purchases. Purchases themselves are started through InAppsPurchaseHelper.
 */
class BillingViewModel(
    contextProvider: ApplicationContextProvider,
    inAppsPurchaseHelper: InAppsPurchaseHelper,
    private val preferences: AlohaBrowserPreferences,
    private val noAdsPurchaseScreenLogger: NoAdsPurchaseScreenLogger
) : ViewModel() {

    /**
     * The handler is the helper, the same one that the helper's own processor reports to.
     */
    private val billingProcessor = BillingProcessor(contextProvider.context(), inAppsPurchaseHelper)

    /**
     * This order is kept in bundlesObservable's list, and descriptionId runs from 1 to 3 in that
     * order.
     */
    private val bundles = listOf(
        InAppBundle(alohaNoAdsProduct1, 1),
        InAppBundle(alohaNoAdsProduct2, 2),
        InAppBundle(alohaNoAdsProduct3, 3)
    )

    /**
     * Each bundle with its store item, in bundle order, on the main thread as the store answers;
     * fails when the store can't give them all.
     */
    val bundlesObservable: Observable<List<Pair<InAppBundle, Item>>> = Observable.create { emitter ->
        billingProcessor.getItemDetails(PurchaseType.IN_APP, ArrayList(bundles.map { it.sku }), object : ItemDetailsHandler {
            // Observable.create is cold, so each subscriber triggers its own getItemDetails
            // request and gets this callback.
            override fun onSuccess(itemDetails: ItemDetails) {
                // Every sku must have details. For example, if two of the three are found, the
                // stream fails instead of emitting a partial list.
                if (bundles.all { itemDetails.hasItemId(it.sku) }) {
                    emitter.onNext(bundles.map { it to itemDetails.getByItemId(it.sku) })
                    emitter.onComplete()
                } else {
                    // tryOnError does not raise an undeliverable error if the subscriber has
                    // already gone.
                    emitter.tryOnError(IllegalStateException("No store details for the no-ads products"))
                }
            }

            override fun onError(e: BillingException) {
                emitter.tryOnError(e)
            }
        })
    }.observeOn(AndroidSchedulers.mainThread())

    /**
     * Unpaid results are dropped, so a failed purchase emits nothing here.
     */
    val successfulPurchaseObservable: Observable<Boolean> = inAppsPurchaseHelper.purchaseResultObservable.filter { it }

    /**
     * A result that arrives while nobody is subscribed is not kept.
     */
    private val restorePurchasesResultSubject = PublishSubject.create<RestorePurchasesResult>()

    val restorePurchasesResultToastObservable: Observable<RestorePurchasesResult> = restorePurchasesResultSubject

    fun onRestorePurchasesClicked() {
        noAdsPurchaseScreenLogger.sendNoAdsScreenRestoreClickEvent()
        billingProcessor.getInventory(PurchaseType.IN_APP, object : InventoryHandler {
            override fun onSuccess(purchases: Purchases) {
                // One owned sku from alohaInApps is enough. An inventory that holds only other
                // skus gives NOTHING_TO_RESTORE and leaves the flag as it was, without resetting
                // it.
                val result = if (purchases.all.any { it.sku in alohaInApps }) {
                    preferences.isNoAdsPurchased = true
                    RestorePurchasesResult.RESTORED
                } else {
                    RestorePurchasesResult.NOTHING_TO_RESTORE
                }
                onRestoreFinished(result)
            }

            override fun onError(e: BillingException) {
                // The exception itself is dropped; only ERROR is logged and published.
                onRestoreFinished(RestorePurchasesResult.ERROR)
            }
        })
    }

    private fun onRestoreFinished(result: RestorePurchasesResult) {
        // The event carries the lower-cased constant name, so NOTHING_TO_RESTORE is sent as
        // nothing_to_restore.
        noAdsPurchaseScreenLogger.sendNoAdsScreenRestorePurchasesEvent(result.name.toLowerCase())
        restorePurchasesResultSubject.onNext(result)
    }

    override fun onCleared() {
        // Only this view model's processor is released; the helper's own processor is left
        // untouched.
        billingProcessor.release()
    }
}
