/*
 * Reads the country from CountrySettings on each call; the code is upper-cased, and a null code
 * stays null.
 */
package com.caltarex.browser.lite.services

import com.caltarex.common.CountrySettings

class ReferralManagerHelperImpl(private val countrySettings: CountrySettings) : ReferralManagerHelper {

    override fun getCountryCode(): String? = countrySettings.code?.toUpperCase()

    override fun isBingCountry(): Boolean = countrySettings.isBingCountry()

    override fun isUs(): Boolean = countrySettings.isUs()
}
