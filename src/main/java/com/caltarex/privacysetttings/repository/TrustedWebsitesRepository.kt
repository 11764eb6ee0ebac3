/*
 * Room DAO for trusted websites keyed by host, offering delete, paged reads, lookup and upsert.
 */
package com.caltarex.privacysetttings.repository

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caltarex.privacysetttings.data.TrustedWebsiteEntity

@Dao
interface TrustedWebsitesRepository {

    @Query("DELETE FROM trusted_websites WHERE host = :host")
    fun delete(host: String)

    /**
     * Returns pages of 30 in descending host order: offset 30 gives rows 31 to 60, and an offset
     * past the end gives an empty list.
     */
    @Query("SELECT * FROM trusted_websites ORDER BY host DESC LIMIT 30 OFFSET :offset")
    fun findTop30WithOffset(offset: Int): List<TrustedWebsiteEntity>

    /**
     * Returns at most two rows; an empty list means the host is not stored.
     */
    @Query("SELECT * FROM trusted_websites WHERE host = :host ORDER BY host DESC LIMIT 2")
    fun findByHost(host: String): List<TrustedWebsiteEntity>

    /**
     * A conflicting row is replaced instead of raising an error, and the Long is the row id Room
     * returns for the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(
        trustedWebsiteEntity: TrustedWebsiteEntity
    ): Long
}
