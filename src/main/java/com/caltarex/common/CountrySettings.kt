/*
 * Keeps the user's country in preferences and answers country-based questions: which search region
 * groups it belongs to and where it lies on the map. Every region check goes through
 * getNormalizedCode, so case does not matter and a missing code counts as US. Coordinates come
 * from a bundled locations asset that is parsed once, on the first location lookup.
 */
package com.caltarex.common

import android.location.Location
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.extensions.readFromAssets
import org.json.JSONArray
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CountrySettings @Inject constructor(
    val preferences: AlohaBrowserPreferences,
    val contextProvider: LocalizedApplicationContextProvider
) {

    /**
     * Parsed on first access only; each entry must have countryCode, while a missing lat or lng
     * becomes 0.0, which findCountryLocation treats as having no known location.
     */
    private val locations by lazy {
        val result = mutableListOf<CountryInfo>()
        val locationsJson = contextProvider.context().readFromAssets("locations.json")
        val locations = JSONArray(locationsJson)
        (0 until locations.length()).forEach { i ->
            val item = locations.getJSONObject(i)
            val countryCode = item.getString("countryCode")
            val lat = item.optDouble("lat", 0.0)
            val lon = item.optDouble("lng", 0.0)
            result.add(CountryInfo(countryCode, lat, lon))
        }
        result
    }

    var code: String?
        get() = preferences.countryCode
        // A null country is stored as "US", so after setting code never reads as null.
        set(country) {
            preferences.countryCode = country?.toUpperCase() ?: "US"
        }

    /**
     * Uppercases whatever is stored and falls back to "US" when nothing is, so a stored "de"
     * yields "DE".
     */
    fun getNormalizedCode(): String {
        return code?.toUpperCase() ?: "US"
    }

    var name: String?
        get() = preferences.countryName
        set(country) {
            preferences.countryName = country ?: ""
        }

    fun getLocation(): Location? {
        return findCountryLocation()
    }

    private fun findCountryLocation(): Location? {
        // Compares the raw stored code, not the normalized one, exactly against the asset's codes;
        // a null code, no match, or coordinates of 0.0, 0.0 all yield null.
        return code?.let { countryCode ->
            locations.find {
                it.countryCode == countryCode
            }?.let {
                if (it.latitude == 0.0 && it.longitude == 0.0) {
                    // Non-local return: leaves findCountryLocation with null instead of building a
                    // Location at the origin.
                    return null
                }
                Location("").also { location ->
                    location.latitude = it.latitude
                    location.longitude = it.longitude
                }
            }
        }
    }

    /**
     * A subset of the Yandex countries, so every code that passes here also makes isYandexCountry
     * true.
     */
    fun isRussianCommonwealth(): Boolean {
        val countryCode = getNormalizedCode()
        return (countryCode == "RU" // Russia
                || countryCode == "KZ" // Kazakhstan
                || countryCode == "BY") // Belarus
    }

    /**
     * Checks the normalized code against the list, so a stored "fr_ca" becomes "FR_CA" and counts,
     * and a null code counts as US.
     */
    fun isBingCountry() =
        listOf(
            "US", // USA
            "EN_CA", // English Canada
            "CA", // English Canada
            "FR_CA", // French Canada
            "DE", // German
            "FR", // French
            "AU", // Australia
            "GB" // Great Britain
        ).contains(getNormalizedCode())


    /**
     * Inline helper that runs block only when the country qualifies, so the block can return from
     * the caller.
     */
    inline fun isBingCountry(block: () -> Unit) {
        if (isBingCountry()) {
            block()
        }
    }

    fun isYandexCountry(): Boolean {
        val countryCode = getNormalizedCode()
        return (countryCode == "RU" // Russia
                || countryCode == "KZ" // Kazakhstan
                || countryCode == "BY" // Belarus
                || countryCode == "MD" // Moldova
                || countryCode == "AM" // Armenia
                || countryCode == "UZ" // Uzbekistan
                || countryCode == "AZ" // Azerbaijan
                || countryCode == "KG" // Kyrgyzstan
                || countryCode == "TJ" // Tajikistan
                || countryCode == "TM" // Turkmenistan
                || countryCode == "TR") // Turkey
    }

    inline fun isYandexCountry(block: () -> Unit) {
        if (isYandexCountry()) {
            block()
        }
    }

    fun isUs() = getNormalizedCode() == "US"

    fun isKorea(): Boolean {
        val countryCode = getNormalizedCode()
        return (countryCode == "KP"
                || countryCode == "KR")
    }

    fun isChineseCountry(): Boolean {
        val countryCode = getNormalizedCode()
        return (countryCode == "CN" // China
                || countryCode == "MO" // Macau
                || countryCode == "HK" // hong kong
                || countryCode == "TW") // Taiwan
    }

    /**
     * Uses the Chinese country set, so block runs for CN, MO, HK and TW.
     */
    inline fun isBaiduCountry(block: () -> Unit) {
        if (isChineseCountry()) {
            block()
        }
    }

    data class CountryInfo(val countryCode: String, val latitude: Double, val longitude: Double)
}
