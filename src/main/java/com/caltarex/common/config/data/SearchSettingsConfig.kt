/*
 * Gson model of search settings, with defaults for the search engine, two search feature flags,
 * and how long trending searches stay cached.
 */
package com.caltarex.common.config.data

import com.google.gson.annotations.SerializedName

class SearchSettingsConfig {
    /**
     * Nullable, so an explicit null in the JSON replaces the default.
     */
    @SerializedName("default_search_engine")
    var defaultSearchEngine: String? = "aloha"

    @SerializedName("useGoogleCustomSearch")
    var useGoogleCustomSearch = true

    @SerializedName("enableAlohaPrivateSearch")
    var enableAlohaPrivateSearch = true

    /**
     * A count of minutes, as the key says; it is 30 when the key is absent.
     */
    @SerializedName("trending_searches_cache_life_time_minutes")
    var trendingSearchesCacheLifeTimeMinutes = 30L
}
