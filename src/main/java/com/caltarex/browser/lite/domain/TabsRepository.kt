package com.caltarex.browser.lite.domain

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caltarex.browser.lite.data.tabs.TabEntity

/**
 * Room DAO over `tabs`; the id is the tab's own id, so saving a tab again replaces its row.
 */
@Dao
interface TabsRepository {
    @Query("SELECT * FROM tabs ORDER BY placementIndex")
    fun getAll(): List<TabEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(tab: TabEntity)

    @Query("DELETE FROM tabs WHERE id = :id")
    fun delete(id: Long)
}
