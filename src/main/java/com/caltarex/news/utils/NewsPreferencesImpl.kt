/*
 * Implements NewsPreferences by backing each setting with a delegated property obtained from the
 * injected Preferences object, keyed by the constants in NewsPreferences.Names. Every getter and
 * setter reads or writes straight through its delegated property, and the class holds no other
 * state. The string settings default to empty and the update time to 0L when nothing has been
 * stored.
 */
package com.caltarex.news.utils

import com.caltarex.common.utils.Preferences
import com.ioc.Dependency

@Dependency
class NewsPreferencesImpl(preferences: Preferences) : NewsPreferences {
    /**
     * The JvmName overrides are required because the property's default JVM accessors,
     * getNewsProviderLabel and setNewsProviderLabel, would have the same signatures as the
     * interface methods and fail to compile; every delegated property below follows the same
     * pattern.
     */
    @get:JvmName("newsProviderLabelField") @set:JvmName("newsProviderLabelField") private var newsProviderLabel by preferences(
        key = NewsPreferences.Names.PREFS_KEY_LATEST_NEWS_PROVIDER_LABEL,
        defaultValue = ""
    )
    /**
     * Reads as 0L until a time has been written.
     */
    @get:JvmName("latestNewsCategoriesUpdateTimeField") @set:JvmName("latestNewsCategoriesUpdateTimeField") private var latestNewsCategoriesUpdateTime by preferences(
        key = NewsPreferences.Names.PREFS_KEY_LATEST_CATEGORIES_UPDATE_TIME,
        defaultValue = 0L
    )
    @get:JvmName("newsProviderNameField") @set:JvmName("newsProviderNameField") private var newsProviderName by preferences(
        key = NewsPreferences.Names.PREFS_KEY_NEWS_PROVIDER_NAME,
        defaultValue = ""
    )
    /**
     * Stored as a raw string; turning it into positions is left to the conversion functions in
     * NewsPreferencesKt.
     */
    @get:JvmName("newsAdPlacementsField") @set:JvmName("newsAdPlacementsField") private var newsAdPlacements by preferences(
        key = NewsPreferences.Names.PREFS_KEY_AD_PLACEMENTS_REGULAR,
        defaultValue = ""
    )

    @get:JvmName("hotAdPlacementsField") @set:JvmName("hotAdPlacementsField") private var hotAdPlacements by preferences(
        key = NewsPreferences.Names.PREFS_KEY_AD_PLACEMENTS_HOT,
        defaultValue = ""
    )

    override fun getHotAdPlacements(): String {
        return hotAdPlacements
    }

    override fun getLatestNewsCategoriesUpdateTime(): Long {
        return latestNewsCategoriesUpdateTime
    }

    override fun getNewsAdPlacements(): String {
        return newsAdPlacements
    }

    override fun getNewsProviderLabel(): String {
        return newsProviderLabel
    }

    override fun getNewsProviderName(): String {
        return newsProviderName
    }

    override fun setHotAdPlacements(placements: String) {
        this.hotAdPlacements = placements
    }

    override fun setLatestNewsCategoriesUpdateTime(time: Long) {
        this.latestNewsCategoriesUpdateTime = time
    }

    override fun setNewsAdPlacements(placements: String) {
        this.newsAdPlacements = placements
    }

    override fun setNewsProviderLabel(newsProviderLabel: String) {
        this.newsProviderLabel = newsProviderLabel
    }

    override fun setNewsProviderName(newsProviderName: String) {
        this.newsProviderName = newsProviderName
    }
}
