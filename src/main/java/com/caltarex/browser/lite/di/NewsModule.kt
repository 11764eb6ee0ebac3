/*
 * Providers for the news feed and its ads. Network status comes from the shared
 * networkChangeSubject, and feed country changes come from a single object. News preferences wrap
 * the common Preferences. The recommendations provider is annotated @Singleton. Its publisher id
 * and API key are read from string resources once, when it is built.
 */
package com.caltarex.browser.lite.di

import com.caltarex.ads.provider.TaboolaRecommendationsProvider
import com.caltarex.baseads.api.AdClickedEventLogger
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.main.receiver.networkChangeSubject
import com.caltarex.browser.lite.services.AlohaStringProvider
import com.caltarex.common.CountrySettings
import com.caltarex.common.dialogs.defaultbrowser.DefaultBrowserHelper
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.Preferences
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.NetworkStatusObservableProvider
import com.caltarex.loggers.AppsflyerLogger
import com.caltarex.news.utils.NewsPreferences
import com.caltarex.news.utils.NewsPreferencesImpl
import com.caltarex.newssettings.provider.FeedCountryChangedSubjectProvider
import com.caltarex.newssettings.provider.FeedCountryChangedSubjectProviderImpl
import com.ioc.Dependency
import io.reactivex.Observable
import javax.inject.Singleton

/**
 * Connectivity as NetworkReceiver reports it.
 */
@Dependency
fun getNetworkStatusObservableProvider(): NetworkStatusObservableProvider = object : NetworkStatusObservableProvider {
    // Every caller gets the same subject, so all of them see the connectivity values it emits.
    override fun provideNetworkStatusObservable(): Observable<Boolean> = networkChangeSubject
}

/**
 * FeedCountryChangedSubjectProviderImpl is a Kotlin object, so this always returns that one
 * instance.
 */
@Dependency
fun provideFeedCountryChangedSubjectProvider(): FeedCountryChangedSubjectProvider = FeedCountryChangedSubjectProviderImpl

/**
 * Each call builds a new wrapper over the Preferences it is given.
 */
@Dependency
fun provideNewsPreferences(preferences: Preferences): NewsPreferences = NewsPreferencesImpl(preferences)

/**
 * The recommendation-ad supply of the speed dial and the bottom banner, with this app's publisher
 * id and API key.
 */
@Dependency
@Singleton
fun getTaboolaSpeedDialRecommendationsProvider(
    contextProvider: ApplicationContextProvider,
    countrySettings: CountrySettings,
    stringProvider: AlohaStringProvider,
    adClickedEventLogger: AdClickedEventLogger,
    appsflyerLogger: AppsflyerLogger,
    preferences: AlohaBrowserPreferences,
    defaultBrowserHelper: DefaultBrowserHelper
): TaboolaRecommendationsProvider = TaboolaRecommendationsProvider(
    contextProvider,
    stringProvider.getString(R.string.taboola_publisher_id),
    stringProvider.getString(R.string.taboola_api_key),
    adClickedEventLogger,
    appsflyerLogger,
    preferences,
    countrySettings,
    defaultBrowserHelper
)
