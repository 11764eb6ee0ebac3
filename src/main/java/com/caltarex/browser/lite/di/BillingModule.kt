package com.caltarex.browser.lite.di

import com.caltarex.common.utils.billing.BillingAvailabilityChecker
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.BuildConfigInfoProvider
import com.ioc.Dependency
import jp.alessandro.android.iab.BillingProcessor

/**
 * In-app billing goes through the Play store: builds for Chinese stores have none, the others
 * have it when the store's billing service is there.
 */
@Dependency
fun provideBillingAvailabilityChecker(
    contextProvider: ApplicationContextProvider,
    buildConfigInfoProvider: BuildConfigInfoProvider
): BillingAvailabilityChecker = object : BillingAvailabilityChecker {
    override fun isBillingAvailable(): Boolean =
        !buildConfigInfoProvider.isChineseStoreBuild && BillingProcessor.isServiceAvailable(contextProvider.context())
}
