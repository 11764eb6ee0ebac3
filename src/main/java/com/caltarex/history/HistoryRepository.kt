/*
 * Room DAO over the histories table. Its queries return rows matched by URL, pages of recent rows,
 * search matches and frequently visited hosts. Its writes insert rows, delete them, hide them and
 * update visit counts. Several reads use GROUP BY url or host_name, so a repeated URL or host
 * yields a single row.
 */
package com.caltarex.history

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface HistoryRepository {
    @Query("SELECT * FROM histories WHERE url LIKE :url")
    fun selectByUrl(url: String): List<HistoryEntity>

    /**
     * Returns pages of 30 rows, newest first, with one row per URL; an offset of 30 gives the
     * second page.
     */
    @Query("SELECT * FROM histories GROUP BY url ORDER BY created_at DESC LIMIT 30 OFFSET :offset")
    fun findAllOrderByCreatedAt(offset: Int): List<HistoryEntity>

    @Query("SELECT * FROM histories WHERE title LIKE :title OR url LIKE :url GROUP BY url ORDER BY created_at DESC LIMIT :limit")
    fun findByTitleOrUrl(title: String, url: String, limit: Int): List<HistoryEntity>

    @Query("SELECT * FROM histories WHERE is_hided = 0 AND visit_count > 1 AND created_at BETWEEN :start AND :end AND replace(replace(replace(host_name, 'www.', ''), 'http://', ''), 'https://', '') NOT IN (:exceptionHosts) GROUP BY host_name ORDER BY visit_count DESC, created_at DESC LIMIT 25")
    fun frequentlyVisited(start: Long, end: Long, exceptionHosts: List<String>): List<HistoryEntity>

    @Insert
    fun insert(entity: HistoryEntity): Long

    @Query("DELETE FROM histories WHERE id = :id")
    fun delete(id: Long)

    @Query("DELETE FROM histories")
    fun deleteAll()

    @Query("UPDATE histories SET is_hided = 1 WHERE id = :id")
    fun markAsRemoved(id: Long)

    /**
     * Moving created_at to the visit time lifts the row in the created_at orderings above.
     */
    @Query("UPDATE histories SET visit_count = visit_count + 1, created_at = :createdAt WHERE id = :id")
    fun updateVisitCount(createdAt: Long, id: Long)

    /**
     * BETWEEN needs its lower bound first, so end must be the older timestamp; both ends are
     * inclusive.
     */
    @Query("DELETE FROM histories WHERE created_at BETWEEN :end AND :start")
    fun deleteByCreatedatBetween(end: Long, start: Long)

    /**
     * Resetting visit_count to 0 keeps these rows out of frequentlyVisited until it exceeds 1
     * again.
     */
    @Query("UPDATE histories SET is_hided = 0, visit_count = 0 WHERE url LIKE :url")
    fun markAsPlacedToFavorites(url: String)
}
