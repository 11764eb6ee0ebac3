/*
 * Builds the news settings view model from the seven dependencies handed to the factory when it is
 * made. create does not look at modelClass and returns a new NewsSettingsViewModel on each call,
 * with the same dependencies each time.
 */
package com.caltarex.browser.lite.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.loggers.implmentation.NoAdsPurchaseScreenLogger
import com.caltarex.news.utils.NewsPreferences
import com.caltarex.newssettings.provider.FeedCountryChangedSubjectProvider
import com.caltarex.newssettings.viewmodel.FeedCountriesProvider
import com.caltarex.newssettings.viewmodel.NewsSettingsViewModel

class NewsSettingsViewModelFactory(
    private val feedCountriesProvider: FeedCountriesProvider,
    private val preferences: AlohaBrowserPreferences,
    private val isBillingAvailable: Boolean,
    private val noAdsPurchaseScreenLogger: NoAdsPurchaseScreenLogger?,
    private val newsPreferences: NewsPreferences,
    private val premiumInfoProvider: PremiumInfoProvider,
    private val feedCountryChangedSubjectProvider: FeedCountryChangedSubjectProvider
) : ViewModelProvider.Factory {

    /**
     * The cast to T is unchecked, so the caller's type is trusted as given. The ViewModelProvider
     * that calls create keeps the result in its store, so one owner gets one instance.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return NewsSettingsViewModel(
            feedCountriesProvider,
            preferences,
            isBillingAvailable,
            noAdsPurchaseScreenLogger,
            newsPreferences,
            premiumInfoProvider,
            feedCountryChangedSubjectProvider
        ) as T
    }
}
