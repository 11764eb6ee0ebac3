/*
 * Builds NewsPageViewModel instances for ViewModelProvider from thirteen collaborators held by the
 * factory. create forwards them unchanged, so every view model made by one factory shares the same
 * service, settings, ad, logging, config and preference instances. The factory keeps no other
 * state.
 */
package com.caltarex.news.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.config.SpeedDialConfigProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.LanguageProvider
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.loggers.implmentation.SpeedDialLogger
import com.caltarex.news.provider.MoPubAdModelFactory
import com.caltarex.news.provider.NewsRepository
import com.caltarex.news.provider.NewsService
import com.caltarex.news.provider.NewsSettings
import com.caltarex.news.utils.NewsPreferences
import com.caltarex.news.viewmodel.NewsPageViewModel
import com.ioc.Dependency
import com.mopub.MoPubAdUnitIdProvider

/**
 * Each constructor parameter is stored only so create can pass it on to the view model.
 */
@Dependency
class NewsPageViewModelFactory(
    private val newsService: NewsService,
    private val newsSettings: NewsSettings,
    private val languageProvider: LanguageProvider,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val preferences: AlohaBrowserPreferences,
    private val newsRepository: NewsRepository,
    private val adsModelFactory: MoPubAdModelFactory,
    private val applicationContextProvider: LocalizedApplicationContextProvider,
    private val speedDialLogger: SpeedDialLogger,
    private val speedDialConfigProvider: SpeedDialConfigProvider,
    private val moPubAdUnitIdProvider: MoPubAdUnitIdProvider,
    private val premiumInfoProvider: PremiumInfoProvider,
    private val newsPreferences: NewsPreferences
) : ViewModelProvider.Factory {
    /**
     * modelClass is not consulted, so any requested class yields a new NewsPageViewModel cast to
     * T.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Arguments are positional, so their order must match the NewsPageViewModel constructor;
        // adding or reordering a dependency means changing both places together.
        return NewsPageViewModel(
            newsService,
            newsSettings,
            languageProvider,
            buildConfigInfoProvider,
            preferences,
            newsRepository,
            adsModelFactory,
            applicationContextProvider,
            speedDialLogger,
            speedDialConfigProvider,
            moPubAdUnitIdProvider,
            premiumInfoProvider,
            newsPreferences
        ) as T
    }
}
