/*
 * Builds the feed country list and the selected country's display name from countries.json, read
 * once at construction. getCountriesList picks the build variant through isVertex. The non-vertex
 * list is sorted by name. The vertex list keeps key order and swaps RU_JSON_NAME for
 * RU_TRANSLATED_NAME. The selection comes from the newsCountryCode setting.
 */
package com.caltarex.newssettings.viewmodel

import com.caltarex.common.extensions.isVertex
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.extensions.readFromAssets
import com.caltarex.news.provider.NewsSettings
import com.caltarex.newssettings.data.FeedCountry
import org.json.JSONObject
import unnamed.StringUtils

class FeedCountriesProvider(
    applicationContextProvider: LocalizedApplicationContextProvider,
    private val speedDialSettings: NewsSettings,
    private val buildConfigInfoProvider: BuildConfigInfoProvider
) {
    /**
     * Parsed eagerly, so a missing or malformed asset fails construction rather than a later call.
     */
    private val countriesJson = JSONObject(
        applicationContextProvider.context().readFromAssets("countries.json")
    )

    companion object {
        const val RU_JSON_NAME = "Russian Federation"
        const val RU_TRANSLATED_NAME = "\u0420\u043E\u0441\u0441\u0438\u0439\u0441\u043A\u0430\u044F \u0424\u0435\u0434\u0435\u0440\u0430\u0446\u0438\u044F"
    }

    private fun getCountriesListForAloha(): List<FeedCountry> {
        val countries = mutableListOf<FeedCountry>()
        // A country is selected only when its key equals newsCountryCode exactly, with no case
        // change, unlike the lowercased lookup in getCountryName.
        countriesJson.keys().forEach { key ->
            val value = countriesJson.optString(key, "")
            val feedCountry = key.let { FeedCountry(it, value) }
            countries.add(feedCountry.apply {
                isSelected = key == speedDialSettings.newsCountryCode
            })
        }
        // Sorted by display name, e.g. "Austria" before "Brazil" whatever the key order.
        return countries.sortedBy { it.name }
    }

    private fun getCountriesListForVertex(): List<FeedCountry> {
        val countries = mutableListOf<FeedCountry>()
        countriesJson.keys().forEach { key ->
            var value = countriesJson.optString(key, "")

            // Only an exact match on RU_JSON_NAME is replaced.
            if (value == RU_JSON_NAME) {
                value = RU_TRANSLATED_NAME
            }


            val feedCountry = key.let { FeedCountry(it, value) }
            countries.add(feedCountry.apply {
                isSelected = key == speedDialSettings.newsCountryCode
            })
        }
        // Returned unsorted, in the order keys() yields.
        return countries
    }

    fun getCountriesList(): List<FeedCountry> {
        return if (buildConfigInfoProvider.isVertex()) {
            getCountriesListForVertex()
        } else {
            getCountriesListForAloha()
        }
    }

    fun getCountryName(): String {
        // The stored code is lowercased before lookup; a missing key gives "" from optString.
        var selectedCountryName = countriesJson.optString(speedDialSettings.newsCountryCode.toLowerCase()) ?: ""
        // A blank result is shown as "None".
        if (StringUtils.isBlank(selectedCountryName)) {
            selectedCountryName = "None"
        } else if (buildConfigInfoProvider.isVertex() && selectedCountryName == "Russian Federation") {
            selectedCountryName = RU_TRANSLATED_NAME
        }
        return selectedCountryName
    }
}
