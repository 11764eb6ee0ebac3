/*
 * Contract for a blocking lookup of top-site URLs that match a nullable query.
 */
package com.caltarex.suggestions.top_sites

interface TopSitesProvider {

    fun retrieveSync(query: String?): List<String>
}
