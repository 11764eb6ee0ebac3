/*
 * Gives the ordered list of engines to offer, chosen by the enableAlohaPrivateSearch flag in the
 * search settings config. Both lists hold ten engines in the same order and differ only in the
 * second entry.
 */
package com.caltarex.suggestions.search_engine

import com.caltarex.common.config.data.SearchSettingsConfig

class SearchEnginesListProvider(
    private val searchSettingsConfig: SearchSettingsConfig
) {
    fun getSearchEnginesList(): List<SearchEngine> {
        return if (searchSettingsConfig.enableAlohaPrivateSearch) {
            // With the flag on, ALOHA takes the second slot; with it off, YAHOO does. No list
            // holds both.
            listOf(
                SearchEngine.GOOGLE,
                SearchEngine.ALOHA,
                SearchEngine.BING,
                SearchEngine.DUCKDUCKGO,
                SearchEngine.YANDEX,
                SearchEngine.BAIDU,
                SearchEngine.YAHOO_JAPAN,
                SearchEngine.WIKIPEDIA,
                SearchEngine.YOUTUBE,
                SearchEngine.AMAZON
            )
        } else {
            listOf(
                SearchEngine.GOOGLE,
                SearchEngine.YAHOO,
                SearchEngine.BING,
                SearchEngine.DUCKDUCKGO,
                SearchEngine.YANDEX,
                SearchEngine.BAIDU,
                SearchEngine.YAHOO_JAPAN,
                SearchEngine.WIKIPEDIA,
                SearchEngine.YOUTUBE,
                SearchEngine.AMAZON
            )
        }
    }
}
