/*
 * Room DAO for the trending_searches table that reads all rows, deletes all, bulk-inserts and
 * counts. Its methods are not suspending, so callers run them off the main thread.
 */
package com.caltarex.suggestions.trending

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TrendingSearchesRepository {

    @Query("SELECT * FROM trending_searches")
    fun getTrendingSearches(): List<TrendingSearchEntity>

    @Query("DELETE FROM trending_searches")
    fun clear()

    @Insert
    fun save(trendingSearches: Collection<TrendingSearchEntity>)

    @Query("SELECT COUNT(*) FROM trending_searches")
    fun count(): Int
}
