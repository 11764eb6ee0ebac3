package com.caltarex.browser.lite.di

import com.caltarex.browser.lite.presentation.main.receiver.networkChangeSubject
import com.caltarex.common.utils.Preferences
import com.caltarex.di.NetworkStatusObservableProvider
import com.caltarex.news.utils.NewsPreferences
import com.caltarex.news.utils.NewsPreferencesImpl
import com.caltarex.newssettings.provider.FeedCountryChangedSubjectProvider
import com.caltarex.newssettings.provider.FeedCountryChangedSubjectProviderImpl
import com.ioc.Dependency
import io.reactivex.Observable

/**
 * Connectivity as NetworkReceiver reports it.
 */
@Dependency
fun getNetworkStatusObservableProvider(): NetworkStatusObservableProvider = object : NetworkStatusObservableProvider {
    override fun provideNetworkStatusObservable(): Observable<Boolean> = networkChangeSubject
}

@Dependency
fun provideFeedCountryChangedSubjectProvider(): FeedCountryChangedSubjectProvider = FeedCountryChangedSubjectProviderImpl

@Dependency
fun provideNewsPreferences(preferences: Preferences): NewsPreferences = NewsPreferencesImpl(preferences)
