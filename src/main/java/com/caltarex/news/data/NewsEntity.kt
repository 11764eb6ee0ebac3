/*
 * Room row for a stored news item; id defaults to 0 so Room assigns it on insert, and null images
 * or source become empty strings in toNews.
 */
package com.caltarex.news.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "speed_dial_news")
class NewsEntity(
    @ColumnInfo(name = "plain_title")
    var plainTitle: String,
    var url: String,
    var img: String?,

    @ColumnInfo(name = "img_big")
    var imgBig: String?,

    var source: String?,
    var date: Long,
    var title: String = "",

    @ColumnInfo(name = "category_id")
    var categoryId: String,
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
)
