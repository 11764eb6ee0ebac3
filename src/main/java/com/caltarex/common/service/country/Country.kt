/*
 * Holds a country code paired with its display name.
 */
package com.caltarex.common.service.country

class Country(val code: String, val name: String)
