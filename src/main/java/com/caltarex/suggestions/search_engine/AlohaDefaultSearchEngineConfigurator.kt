/*
 * Reconciles the selected search engine with remote search settings. It switches between YAHOO and
 * ALOHA when the private-search flag changes. The first time the flag is seen on, it forces ALOHA
 * once and records that in preferences.
 */
package com.caltarex.suggestions.search_engine

import com.caltarex.common.config.data.SearchSettingsConfig
import com.caltarex.common.managers.ConfigLoader
import com.caltarex.common.preferences.AlohaBrowserPreferences

class AlohaDefaultSearchEngineConfigurator(
        private val preferences: AlohaBrowserPreferences,
        private val searchSettings: SearchSettings
) : ConfigLoader.DefaultSearchEngineConfigurator {
    override fun invalidateDefaultSearchEngine(searchSettingsConfig: SearchSettingsConfig) {
        val alohaSearchActive = searchSettingsConfig.enableAlohaPrivateSearch

        val oldEnum = searchSettings.searchEngine
        if (oldEnum == SearchEngine.YAHOO && alohaSearchActive) { // was turned on
            searchSettings.searchEngine = SearchEngine.ALOHA
        } else if (oldEnum == SearchEngine.ALOHA && !alohaSearchActive) { // was turned off
            searchSettings.searchEngine = searchSettingsConfig.getDefaultSearchEngine()
        }
        // The alohaFindForceSwitchPerformed flag limits this override to one run. Later choices
        // survive further calls, except YAHOO, which the first branch turns back into ALOHA while
        // the flag is on.
        if (alohaSearchActive) {
            if (!preferences.alohaFindForceSwitchPerformed) {
                searchSettings.searchEngine = SearchEngine.ALOHA
                preferences.alohaFindForceSwitchPerformed = true
            }
        }
    }

    /**
     * Writes the ordinal straight to preferences, so the stored value depends on SearchEngine's
     * declaration order.
     */
    override fun setDeafultSearchEngine(searchSettingsConfig: SearchSettingsConfig) {
        preferences.searchEngine = searchSettingsConfig.getDefaultSearchEngine().ordinal
    }

}
