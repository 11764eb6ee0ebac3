/*
 * Declares the news module's persisted settings as getter and setter pairs: provider name and
 * label, the last categories update time, and two ad placement strings.
 */
package com.caltarex.news.utils

interface NewsPreferences {
    /**
     * Storage keys used by the implementation; renaming one leaves values already saved under the
     * old key unreachable.
     */
    object Names {
        const val PREFS_KEY_NEWS_PROVIDER_NAME = "newsProviderName"
        const val PREFS_KEY_LATEST_CATEGORIES_UPDATE_TIME = "latestCategoriesUpdateTime"
        const val PREFS_KEY_LATEST_NEWS_PROVIDER_LABEL = "latestNewsProviderLabel"
        const val PREFS_KEY_AD_PLACEMENTS_REGULAR = "newsAdPlacements"
        const val PREFS_KEY_AD_PLACEMENTS_HOT = "hotAdPlacements"
    }

    fun getLatestNewsCategoriesUpdateTime(): Long
    fun setLatestNewsCategoriesUpdateTime(time: Long)

    fun getNewsProviderName(): String
    fun setNewsProviderName(newsProviderName: String)

    fun getNewsProviderLabel(): String
    fun setNewsProviderLabel(newsProviderLabel: String)

    fun getNewsAdPlacements(): String
    fun setNewsAdPlacements(placements: String)

    fun getHotAdPlacements(): String
    fun setHotAdPlacements(placements: String)
}
