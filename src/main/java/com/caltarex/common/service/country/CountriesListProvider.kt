/*
 * Reads the countries.json asset once, at construction, into a JSON object whose keys serve as
 * country codes and whose values as names; both lookups read that object.
 */
package com.caltarex.common.service.country

import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.extensions.readFromAssets
import javax.inject.Singleton
import org.json.JSONObject

@Singleton
class CountriesListProvider(applicationContextProvider: LocalizedApplicationContextProvider) {
    private val countriesJson: JSONObject = JSONObject(
        applicationContextProvider.context().readFromAssets("countries.json"),
    )

    fun getCountriesList(): List<Country> {
        val result = ArrayList<Country>()
        // Each key becomes one Country, in the object's key order.
        countriesJson.keys().forEach { code: String ->
            val name: String = countriesJson.optString(code, "")
            result.add(Country(code, name))
        }
        return result
    }

    fun getCountryNameByCode(countryCode: String): String {
        // An unknown code gives an empty string, not null or an exception.
        return countriesJson.optString(countryCode, "")
    }
}
