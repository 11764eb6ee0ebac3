/*
 * Adapts CountrySettings to the CountrySettingsProvider interface; each getter reads the settings
 * when called, so a later change of country shows through.
 */
package com.caltarex.browser.lite.settings

import android.location.Location
import com.caltarex.common.CountrySettings
import com.caltarex.di.CountrySettingsProvider
import com.ioc.Dependency

@Dependency
fun countrySettingsProvider(countrySettings: CountrySettings): CountrySettingsProvider = object : CountrySettingsProvider {
    override fun getName(): String? = countrySettings.name
    override fun getCode(): String? = countrySettings.code
    override fun location(): Location? = countrySettings.getLocation()
}
