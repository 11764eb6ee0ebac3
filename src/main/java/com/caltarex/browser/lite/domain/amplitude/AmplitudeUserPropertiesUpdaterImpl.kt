/*
 * Collects a snapshot of user, device, settings and VPN state into an AmplitudeUserProperties
 * object for the base AmplitudeUserPropertiesUpdater, which is given the Gson instance.
 * generateProperties is the entry point: it runs on the IO dispatcher and reads preferences and
 * injected settings one after another. It fills the nested settings and VPN objects through the
 * two builder methods. It then awaits the categories repository's Rx source to count and serialize
 * the enabled news categories. Boolean and numeric values are stored as strings, and empty
 * referral or identity preferences become null.
 */
package com.caltarex.browser.lite.domain.amplitude

import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.common.CountrySettings
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.ABUtils
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.LocaleHelper
import com.caltarex.common.utils.newIntroAbTest
import com.caltarex.di.ApplicationConfigProvider
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.loggers.AmplitudeUserPropertiesUpdater
import com.caltarex.loggers.models.AmplitudeUserProperties
import com.caltarex.loggers.models.AmplitudeUserSettingsProperties
import com.caltarex.loggers.models.AmplitudeUserVpnProperties
import com.caltarex.news.data.CategoryEntity
import com.caltarex.news.provider.CategoriesRepository
import com.caltarex.speeddial.SpeedDialSettings
import com.caltarex.suggestions.search_engine.SearchSettings
import com.caltarex.vpnclient.VpnProvider
import com.caltarex.vpncore.util.preferences.VpnPreferences
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.ioc.Dependency
import kotlinx.coroutines.withContext
import kotlinx.coroutines.rx2.await
import javax.inject.Singleton

@Dependency
@Singleton
class AmplitudeUserPropertiesUpdaterImpl(
    private val preferences: AlohaBrowserPreferences,
    private val tabsManager: TabsManager,
    private val searchSettings: SearchSettings,
    private val speedDialSettings: SpeedDialSettings,
    private val countrySettings: CountrySettings,
    private val localeHelper: LocaleHelper,
    private val applicationConfigProvider: ApplicationConfigProvider,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val categoriesRepository: CategoriesRepository,
    private val vpnPreferences: VpnPreferences,
    gson: Gson
) : AmplitudeUserPropertiesUpdater(gson) {

    /**
     * Builds a JSON array holding each category id and returns its string form, so two categories
     * give a two-element array. If iterating throws, the ids added so far are kept, the error is
     * reported and printed, and the partial array is still returned.
     */
    fun serializeCategoryIds(categories: List<CategoryEntity>): String {
        val result = JsonArray()
        try {
            categories.forEach {
                result.add(it.id)
            }
        } catch (e: Exception) {
            try {
                // Reporting sits in its own try, so a failure inside Crashlytics cannot escape and
                // stop the partial result from being returned.
                Crashlytics.logException(e)
            } catch (ignored: Exception) {
            }
            e.printStackTrace()
        }
        return result.toString()
    }

    /**
     * Each flag is converted with toString, so the nested object carries the text "true" or
     * "false" rather than booleans.
     */
    fun buildSettingsProperties(): AmplitudeUserSettingsProperties {
        return AmplitudeUserSettingsProperties().also {
            it.httpsEverywhereEnabled = preferences.httpsEverywhereEnabled.toString()
            it.blockHttpEnabled = preferences.disableHttpRequestsEnabled.toString()
            it.doNotTrackEnabled = preferences.isDoNotTrackEnabled.toString()
        }
    }

    /**
     * The network type is copied as stored in VpnPreferences, with no conversion here.
     */
    fun buildVpnProperties(): AmplitudeUserVpnProperties {
        return AmplitudeUserVpnProperties().also {
            it.networkType = vpnPreferences.recentVpnNetworkType
        }
    }

    override suspend fun generateProperties(): AmplitudeUserProperties {
        // Switching to IO keeps the preference reads and the awaited repository call off the
        // caller's thread. The built object is the value of withContext.
        return withContext(IO) {
            AmplitudeUserProperties().also {
                it.vpnEnabled = VpnProvider.holder.isConnected.toString()
                it.versionType = buildConfigInfoProvider.versionType.name
                it.country = capitalizeEveryWord(countrySettings.name)
                it.countryCode = countrySettings.code?.toUpperCase()
                it.languageName = localeHelper.translated
                it.frequentlyVisited = preferences.isFrequentlyVisitedEnabled.toString()
                it.showSpeedDialOnStart = preferences.showStartPageOnStartApp.toString()
                it.vpnProvider = applicationConfigProvider.provideConfig().vpnConfig.vpnProvider
                it.sessionCount = preferences.sessionsCount.toString()
                it.store = "gp"
                it.abis = getSupportedAbis()
                it.haveShortcut = preferences.isAlohaShortcutSet.toString()
                it.isDefaultBrowser = preferences.isDefaultBrowser.toString()
                // Depends on isTablet, so a diagonal of 7.0 gives "tablet" and 6.0 gives "phone".
                it.deviceType = if (isTablet()) "tablet" else "phone"
                it.speedDialTheme = speedDialSettings.getSpeedDialTheme().id.toString()
                it.newIntroGroup = getNewIntroGroup()
                it.searchEngine = searchSettings.searchEngine.name
                it.normalTabsCount = tabsManager.normalTabsCount().toString()
                it.privateTabsCount = tabsManager.privateTabsCount().toString()
                it.vpnType = applicationConfigProvider.provideConfig().vpnConfig.vpnProvider

                // For these four identifiers an empty preference string is mapped to null, so an
                // unset value is not sent as "".
                it.xSource = if (preferences.xSource.isNotEmpty()) preferences.xSource else null
                it.pid = if (preferences.pidValue.isNotEmpty()) preferences.pidValue else null
                it.installReferrer = if (preferences.installReferrer.isNotEmpty()) preferences.installReferrer else null
                it.deviceId = if (preferences.uniqueUserId.isNotEmpty()) preferences.uniqueUserId else null

                // Both nested objects are built fresh on every call rather than cached.
                it.settings = buildSettingsProperties()
                it.vpn = buildVpnProperties()

                // If the categories source fails, only the stack trace is printed. This call then
                // leaves activeCategoriesAmount and activeCategoriesList unassigned, but
                // newsClicked below is still set.
                try {
                    categoriesRepository.getCategories().await()
                        .filter { category -> category.isEnabled }
                        .also { category ->
                            it.activeCategoriesAmount = category.size
                            it.activeCategoriesList = serializeCategoryIds(category)
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                it.newsClicked = preferences.newsClicked
            }
        }
    }

    /**
     * Maps the A/B group index to a letter: 1, 2 and 3 give B, C and D, and any other value,
     * including 0, falls back to A.
     */
    fun getNewIntroGroup(): String {
        return when (ABUtils.getUserGroup(preferences, newIntroAbTest)) {
            1 -> "B"
            2 -> "C"
            3 -> "D"
            else -> "A"
        }
    }

    /**
     * Treats devices with a display diagonal of at least 6.5 inches as tablets.
     */
    fun isTablet(): Boolean {
        return preferences.displayDiagonalInches >= 6.5f
    }
}
