/*
 * Room DAO for the tiles table.
 */
package com.caltarex.speeddial.headerview.tiles.service

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.caltarex.speeddial.headerview.tiles.models.TileEntity

@Dao
interface TilesRepository {
    /**
     * If a tile with the same id already exists, the insert replaces that row, so saving a
     * refreshed tile updates it in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(tile: TileEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(tiles: Collection<TileEntity>)

    @Query("DELETE FROM tiles")
    fun deleteAll()

    /**
     * Returns at most three rows, those with the smallest ids, and fewer or none when the table
     * holds less.
     */
    @Query("SELECT * FROM tiles ORDER BY id ASC LIMIT 3")
    fun findTop3ByOrderById(): List<TileEntity>

    @Query("DELETE FROM tiles WHERE id = :id")
    fun delete(id: Long)
}
