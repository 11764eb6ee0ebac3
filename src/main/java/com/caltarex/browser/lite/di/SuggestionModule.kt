package com.caltarex.browser.lite.di

import com.caltarex.common.BrowserVersionProvider
import com.caltarex.common.managers.ConfigLoader
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.LanguageProvider
import com.caltarex.suggestions.search_engine.AlohaDefaultSearchEngineConfigurator
import com.caltarex.suggestions.search_engine.ParseStrategyFactory
import com.caltarex.suggestions.search_engine.SearchEngineApi
import com.caltarex.suggestions.search_engine.SearchEngineService
import com.caltarex.suggestions.search_engine.SearchEngineServiceImpl
import com.caltarex.suggestions.search_engine.SearchSettings
import com.ioc.Dependency

@Dependency
fun searchEngineService(languageProvider: LanguageProvider, browserVersionProvider: BrowserVersionProvider): SearchEngineService =
    SearchEngineServiceImpl(ParseStrategyFactory(), SearchEngineApi(languageProvider, browserVersionProvider))

@Dependency
fun setDefaultSearchEngine(preferences: AlohaBrowserPreferences, searchSettings: SearchSettings): ConfigLoader.DefaultSearchEngineConfigurator =
    AlohaDefaultSearchEngineConfigurator(preferences, searchSettings)
