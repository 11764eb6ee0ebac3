/*
 * Room row for the news_categories table, keyed by a string id the caller must supply; columns
 * mirror NewsCategory, which converts to and from it.
 */
package com.caltarex.news.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "news_categories")
class CategoryEntity(
    @PrimaryKey(autoGenerate = false)
    var id: String,
    @ColumnInfo(name = "title")
    var title: String = "",
    @ColumnInfo(name = "enabled")
    var isEnabled: Boolean = true,
    var position: Int
)
