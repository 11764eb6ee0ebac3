/*
 * Room DAO for the news_categories table. Saves replace any row with the same key, and reads
 * return rows sorted by position as RxJava Singles. updateEnabledById switches one category on or
 * off and returns the number of rows it changed, so 0 means no category had that id.
 */
package com.caltarex.news.provider

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.caltarex.news.data.CategoryEntity
import io.reactivex.Single

@Dao
interface CategoriesRepository {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(category: CategoryEntity)

    /**
     * Room runs the whole iterable in one transaction, and REPLACE overwrites a stored category
     * with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    fun save(collection: Iterable<CategoryEntity>)

    @Query("SELECT * FROM news_categories ORDER BY position")
    fun getCategories(): Single<MutableList<CategoryEntity>>

    @Query("SELECT * FROM news_categories WHERE enabled = 1 ORDER BY position")
    fun getEnabledCategories(): Single<MutableList<CategoryEntity>>

    @Query("DELETE FROM news_categories")
    fun deleteAll()

    @Query("UPDATE news_categories SET enabled = :isEnabled WHERE id = :id")
    fun updateEnabledById(id: String, isEnabled: Boolean): Int

    /**
     * LIMIT 1 keeps only one row when several categories share a position; null when none has it.
     */
    @Query("SELECT * FROM news_categories WHERE position =:position LIMIT 1")
    fun getCategoryAtPosition(position: Int): CategoryEntity?
}
