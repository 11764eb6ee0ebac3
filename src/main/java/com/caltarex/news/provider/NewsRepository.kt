/*
 * Room DAO for the speed_dial_news table with keyset paging by category. The first page is the 20
 * lowest ids, and each next page is the 20 rows whose id is above the last id already loaded.
 */
package com.caltarex.news.provider

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.caltarex.news.data.NewsEntity
import io.reactivex.Single

@Dao
interface NewsRepository {

    /**
     * With no conflict strategy, Room's default ABORT applies, so an id that is already stored
     * fails the whole batch.
     */
    @Insert
    @Transaction
    fun save(collection: Iterable<NewsEntity>)

    @Query("DELETE FROM speed_dial_news")
    fun deleteAll()

    @Query("DELETE FROM speed_dial_news WHERE category_id = :categoryId")
    fun deleteAllForCategory(categoryId: String)

    @Query("SELECT * FROM speed_dial_news WHERE id > :id AND category_id = :categoryId ORDER BY id LIMIT 20")
    fun findTop20ByIdGreaterThanOrderById(id: Long, categoryId: String): Single<MutableList<NewsEntity>>

    @Query("SELECT * FROM speed_dial_news WHERE category_id = :categoryId ORDER BY id LIMIT 20")
    fun findTop20ByOrderById(categoryId: String): Single<MutableList<NewsEntity>>
}
