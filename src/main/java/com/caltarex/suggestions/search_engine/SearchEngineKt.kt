/*
 * Maps the config's default engine key to a SearchEngine, falling back to GOOGLE.
 */
@file:JvmName("SearchEngineKt")

package com.caltarex.suggestions.search_engine

import com.caltarex.common.config.data.SearchSettingsConfig

fun SearchSettingsConfig.getDefaultSearchEngine(): SearchEngine {
    // Matching is exact and case-sensitive, so "Bing" or an unknown key gives GOOGLE, while
    // "duckduck" gives DUCKDUCKGO.
    return when (defaultSearchEngine) {
        "aloha" -> SearchEngine.ALOHA
        "duckduck" -> SearchEngine.DUCKDUCKGO
        "bing" -> SearchEngine.BING
        "yahoo" -> SearchEngine.YAHOO
        "yahoo_jp" -> SearchEngine.YAHOO_JAPAN
        "baidu" -> SearchEngine.BAIDU
        "yandex" -> SearchEngine.YANDEX
        "youtube" -> SearchEngine.YOUTUBE
        "wikipedia" -> SearchEngine.WIKIPEDIA
        "amazon" -> SearchEngine.AMAZON
        else -> SearchEngine.GOOGLE
    }
}
