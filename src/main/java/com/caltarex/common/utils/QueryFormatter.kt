/*
 * Turns a punycode host in a valid URL query into Unicode, returning the query unchanged when it
 * is invalid, has no host, or decoding changes nothing.
 */
package com.caltarex.common.utils

import java.net.IDN

fun punyDecode(urlHelpers: URLHelpers, query: String): String {
    return if (!urlHelpers.isValid(query)) {
        query
    } else {
        val host = urlHelpers.hostOrEmpty(query)

        if (0 == host.length) {
            query
        } else {
            val punyDecoded = IDN.toUnicode(host)
            if (host == punyDecoded) {
                query
            } else {
                // Only the first match of the host text is replaced.
                query.replaceFirst(host, punyDecoded)
            }
        }
    }
}
