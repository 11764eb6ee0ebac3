/*
 * Checks how countrySettingsProvider exposes the stored country settings. A lowercase code comes
 * back upper-cased, a null name comes back as an empty string, a location is found for the code,
 * and DE counts as a Bing country.
 */
package com.caltarex.common

import com.caltarex.browser.lite.settings.countrySettingsProvider
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.PreferencesSingleton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountrySettingsTest {

    @After
    fun clearSingletons() {
        CountrySettingsSingleton.onCleared()
        AlohaBrowserPreferencesSingleton.onCleared()
        PreferencesSingleton.onCleared()
        SharedPreferencesProviderImplSingleton.onCleared()
    }

    @Test
    fun storedCodeIsUpperCasedAndLocatedFromTheAsset() {
        val countrySettings = CountrySettingsSingleton.get()
        countrySettings.code = "de"
        countrySettings.name = null

        val provider = countrySettingsProvider(CountrySettingsSingleton.get())
        assertEquals("DE", provider.code)
        assertEquals("", provider.name)
        // The location must exist for DE, and its latitude is compared to within 0.001, as
        // assertEquals needs for doubles.
        assertEquals(51.17, provider.location()!!.latitude, 0.001)
        assertTrue(countrySettings.isBingCountry())
    }
}
