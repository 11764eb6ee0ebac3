/*
 * Room access to the speed_dial table: lookups, inserts, deletes and reordering by id or url, with
 * saves replacing conflicting rows.
 */
package com.caltarex.speeddial.favorites

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FavoriteRepository {

    @Query("DELETE FROM speed_dial WHERE id = :id")
    fun delete(id: Long)

    @Query("SELECT * FROM speed_dial WHERE id = :id")
    fun finOne(id: Long): FavoriteEntity?

    @Query("SELECT * FROM speed_dial ORDER BY placement_index DESC LIMIT 1")
    fun findOneByOrderByPositionDesc(): FavoriteEntity?

    @Query("SELECT * FROM speed_dial WHERE is_deleted = 0 ORDER BY placement_index ASC")
    fun findByIsdeletedFalseOrderByPosition(): MutableList<FavoriteEntity>

    @Query("SELECT 1 FROM speed_dial WHERE rtrim(url, '/') = rtrim(:url, '/') LIMIT 1")
    fun existsByUrl(url: String): Boolean

    /**
     * Returns the row id; a clash on id or url replaces the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(entity: FavoriteEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(entities: Iterable<FavoriteEntity>)

    /**
     * Changes only placement_index; other columns are left as they are.
     */
    @Query("UPDATE speed_dial SET placement_index = :position WHERE id = :id")
    fun updatePositions(position: Int, id: Long)

}
