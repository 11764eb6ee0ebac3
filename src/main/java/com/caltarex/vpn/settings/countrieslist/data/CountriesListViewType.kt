/*
 * Integer row-type codes for the countries list; each row model reports one as its type, and the
 * four values are distinct.
 */
package com.caltarex.vpn.settings.countrieslist.data

internal const val MODEL_TYPE_HEADER = 0
internal const val MODEL_TYPE_SEPARATOR = 1
internal const val MODEL_TYPE_COUNTRY = 2
internal const val MODEL_TYPE_COUNTRY_REQUEST = 3
