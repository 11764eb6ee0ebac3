/*
 * Starts purchases through a BillingProcessor that has this helper as its PurchaseHandler. The
 * caller starts a purchase with startInAppPurchase and then passes its activity's result to
 * onActivityResult. The processor reports the outcome through call, which updates the preference
 * first and then publishes the result.
 */
package com.caltarex.browser.inapps

import android.app.Activity
import android.content.Intent
import com.caltarex.browser.inapps.data.InAppBundle
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.loggers.log
import com.ioc.Dependency
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Singleton
import jp.alessandro.android.iab.BillingProcessor
import jp.alessandro.android.iab.PurchaseType
import jp.alessandro.android.iab.handler.PurchaseHandler
import jp.alessandro.android.iab.response.PurchaseResponse

/**
 * Starts in-app purchases of the no-ads products; a paid purchase turns the no-ads flag on, and
 * every purchase result (paid or not) is published.
 */
@Dependency
@Singleton
class InAppsPurchaseHelper(
    contextProvider: ApplicationContextProvider,
    private val preferences: AlohaBrowserPreferences
) : PurchaseHandler {

    companion object {
        const val PURCHASE_REQUEST_CODE = 10001
    }

    /**
     * The processor is built with this helper as its handler, so the results of purchases it
     * starts come back through call.
     */
    private val billingProcessor = BillingProcessor(contextProvider.context(), this)
    /**
     * A PublishSubject keeps nothing, so a subscriber sees only the results that arrive after it
     * subscribes.
     */
    private val purchaseResultSubject = PublishSubject.create<Boolean>()

    /**
     * true for a paid purchase, false for one that was not paid.
     */
    val purchaseResultObservable: Observable<Boolean> = purchaseResultSubject

    fun startInAppPurchase(activity: Activity?, sku: String, bundle: InAppBundle) {
        // With no activity, no purchase starts and nothing is published.
        activity ?: return
        log("Start purchase of $sku (description ${bundle.descriptionId})")
        billingProcessor.startPurchase(activity, PURCHASE_REQUEST_CODE, sku, PurchaseType.IN_APP, null)
    }

    /**
     * Passes the result to the processor and returns its answer unchanged.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        billingProcessor.onActivityResult(requestCode, resultCode, data)

    override fun call(response: PurchaseResponse) {
        // The flag is set before onNext, so a subscriber that reacts to true already sees it set.
        if (response.isSuccess) {
            preferences.isNoAdsPurchased = true
        } else {
            log("Purchase not paid: ${response.exception?.message}")
        }
        purchaseResultSubject.onNext(response.isSuccess)
    }
}
