/*
 * Validates country codes against the JVM's ISO two-letter list, which is cached once in a hash
 * set.
 */
package com.caltarex.common.utils

import java.util.Locale

object LocaleUtils {

	private val isoCountryCodes = Locale.getISOCountries().toHashSet()

	fun isValidIsoCountry(countryCode: String?): Boolean {
		// Null gives false; matching is case-sensitive, so "US" passes and "us" fails.
		return countryCode?.let { return isoCountryCodes.contains(countryCode) } ?: false
	}
}
