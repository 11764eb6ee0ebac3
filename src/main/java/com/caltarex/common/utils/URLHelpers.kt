/*
 * Describes URL parsing operations; isLocalIpAddress is built only from the implementer's isValid
 * and host.
 */
package com.caltarex.common.utils

interface URLHelpers {

    fun isValid(url: String?): Boolean

    fun isLocalIpAddress(url: String?): Boolean {
        return when {
            url == null -> false
            !isValid(url) -> false
            else -> host(url)?.startsWith("192.168.") ?: false
        }
    }

    fun host(url: String): String?

    fun hostOrEmpty(url: String) = host(url).orEmpty()

    fun cleanUrl(url: String): String
}
