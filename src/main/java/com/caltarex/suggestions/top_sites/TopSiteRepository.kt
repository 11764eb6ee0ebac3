/*
 * Room data access for the top_sites table, with a capped prefix lookup, a row count, a bulk
 * insert that replaces on conflict, and a full wipe.
 */
package com.caltarex.suggestions.top_sites

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TopSiteRepository {

    /**
     * The caller adds a trailing % to make LIKE a prefix match; at most three rows come back,
     * lowest id first.
     */
    @Query("SELECT * FROM top_sites WHERE url LIKE :url ORDER BY id ASC LIMIT 3")
    fun findThreeByUrlStartingWithOrderByIdAsc(url: String): List<TopSiteEntity>?

    @Query("SELECT COUNT(*) FROM top_sites")
    fun count(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(topSites: Collection<TopSiteEntity>)

    @Query("DELETE FROM top_sites")
    fun deleteAll()
}
