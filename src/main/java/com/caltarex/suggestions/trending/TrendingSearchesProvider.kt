/*
 * Suspending source of the current list of trending search entities.
 */
package com.caltarex.suggestions.trending

interface TrendingSearchesProvider {

    suspend fun getTrendingSearches(): List<TrendingSearchEntity>
}
