/*
 * Providers that wire browser UI interfaces to this app: build values from BuildConfig, secure
 * state, current tab info, VPN status, cache clearing, history removal and the news categories
 * provider. The secure state manager and the current tab info provider are existing objects
 * returned under their interfaces.
 */
package com.caltarex.browser.lite.di

import android.content.Context
import android.webkit.WebView
import com.caltarex.browser.addressbar.CurrentTabInfoProvider
import com.caltarex.browser.lite.BuildConfig
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.common.VersionType
import com.caltarex.common.VpnStatusProvider
import com.caltarex.common.managers.SecureStateManager
import com.caltarex.common.managers.SecureStateManagerImplementation
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.IO
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.NetworkStatusObservableProvider
import com.caltarex.history.HistoryRepository
import com.caltarex.news.provider.CategoriesProvider
import com.caltarex.news.provider.CategoriesRepository
import com.caltarex.news.provider.NewsRepository
import com.caltarex.news.provider.NewsService
import com.caltarex.news.provider.NewsSettings
import com.caltarex.news.utils.NewsPreferences
import com.caltarex.newssettings.provider.FeedCountryChangedSubjectProvider
import com.caltarex.privacysetttings.BrowserCacheHelper
import com.caltarex.privacysetttings.HistoryRemover
import com.caltarex.vpncore.VpnManagerSingleton
import com.ioc.Dependency
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The build's values, from this app's BuildConfig.
 */
@Dependency
fun provideBuildConfigInfoProvider(): BuildConfigInfoProvider = object : BuildConfigInfoProvider {
    override fun getApplicationId() = BuildConfig.APPLICATION_ID
    override fun getVersionName() = BuildConfig.VERSION_NAME
    override fun getVersionCode() = BuildConfig.VERSION_CODE
    // first throws NoSuchElementException if no VersionType has BuildConfig's type value.
    override fun getVersionType() = VersionType.values().first { it.type == BuildConfig.VersionType }
    override fun getAmplitudeStore() = BuildConfig.AmplitudeStore
    override fun isChineseStoreBuild() = BuildConfig.IsChineseStore
    // The class is named by a string, so this module does not reference it.
    override fun getMainActivityQualifierName() = "com.caltarex.browser.lite.presentation.main.MainActivity"
    override fun getAppIconResId() = R.drawable.ic_launcher
}

@Dependency
fun provideSecureStateManager(secureStateManager: SecureStateManagerImplementation): SecureStateManager = secureStateManager

/**
 * TabsManager itself serves as the current tab info.
 */
@Dependency
fun provideCurrentTabInfoProvider(tabsManager: TabsManager): CurrentTabInfoProvider = tabsManager

/**
 * Whether the VPN connection is up now, read on each call.
 */
@Dependency
fun provideVpnStatusProvider(): VpnStatusProvider = object : VpnStatusProvider {
    // The VPN manager is asked on every read, and nothing is cached.
    override val isConnected: Boolean
        get() = VpnManagerSingleton.get().isConnected()
}

/**
 * Clears the WebView engine's shared HTTP cache (needs an activity context to build a WebView).
 */
@Dependency
fun provideBrowserCacheHelper(): BrowserCacheHelper = object : BrowserCacheHelper {
    override fun clearBrowserCache(activityContext: Context) {
        // The HTTP cache is shared by all WebViews of the app, so a throwaway instance clears it
        // for every tab and is then destroyed.
        WebView(activityContext).apply {
            clearCache(true)
            destroy()
        }
    }
}

/**
 * Room refuses queries on the main thread, where the privacy screen asks for the removal.
 */
@Dependency
fun provideHistoryRemover(historyRepository: HistoryRepository): HistoryRemover = HistoryRemover {
    // A new scope is made on each call, and the function returns before the deletion finishes.
    CoroutineScope(IO).launch { historyRepository.deleteAll() }
}

@Dependency
fun provideCategoriesProvider(
    newsService: NewsService,
    newsSettings: NewsSettings,
    buildConfigInfoProvider: BuildConfigInfoProvider,
    categoriesRepository: CategoriesRepository,
    networkStatusObservableProvider: NetworkStatusObservableProvider,
    newsPreferences: NewsPreferences,
    feedCountryChangedSubjectProvider: FeedCountryChangedSubjectProvider,
    alohaBrowserPreferences: AlohaBrowserPreferences,
    newsRepository: NewsRepository
): CategoriesProvider = CategoriesProvider(
    newsService,
    newsSettings,
    buildConfigInfoProvider,
    categoriesRepository,
    newsPreferences,
    newsRepository,
    alohaBrowserPreferences,
    feedCountryChangedSubjectProvider,
    networkStatusObservableProvider
)
