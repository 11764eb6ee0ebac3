/*
 * Picks the purchase screen's theme once, at construction, from the user's group in the theme A/B
 * test. It turns a disclaimer tap into a logged event plus a terms request for the view.
 */
package com.caltarex.browser.inapps.viewmodel

import androidx.lifecycle.ViewModel
import com.caltarex.browser.inapps.themes.NoAdsScreenTheme
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.ABUtils
import com.caltarex.common.utils.noAdsScreenThemeAbTest
import com.caltarex.loggers.implmentation.NoAdsPurchaseScreenLogger
import com.caltarex.loggers.log
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The no-ads screen's look (the user's group of the theme A/B test) and its terms request.
 */
class NoAdsViewModel(
    preferences: AlohaBrowserPreferences,
    private val noAdsPurchaseScreenLogger: NoAdsPurchaseScreenLogger
) : ViewModel() {

    /**
     * The group number is used as an ordinal: group 1 gives BLUE. A group outside 0..3 makes
     * construction throw.
     */
    val theme: NoAdsScreenTheme =
        NoAdsScreenTheme.values()[ABUtils.getUserGroup(preferences, noAdsScreenThemeAbTest)]

    private val showTermsAndConditionsSubject = PublishSubject.create<Boolean>()

    val showTermsAndConditionsObservable: Observable<Boolean> = showTermsAndConditionsSubject

    fun onDisclaimerClicked() {
        noAdsPurchaseScreenLogger.sendNoAdsScreenTermsAndConditionsClickEvent()
        // The value is always true; only the emission matters.
        showTermsAndConditionsSubject.onNext(true)
    }

    fun onScreenShown() {
        log("No ads screen shown with theme $theme")
    }
}
