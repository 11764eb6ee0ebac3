/*
 * Room entity for the "histories" table, indexed on url, created_at and host_name; mapToUI turns
 * rows into History values.
 */
package com.caltarex.history

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "histories", indices = arrayOf(
        Index(name = "histories_url_idx", value = arrayOf("url")),
        Index(name = "histories_created_at_idx", value = arrayOf("created_at")),
        Index(value = arrayOf("host_name"))
))
/**
 * An id of 0 lets Room assign a new key on insert, and a null title or url becomes an empty string
 * in mapToUI.
 */
class HistoryEntity constructor(
        var title: String? = null,
        var url: String? = null,

        @ColumnInfo(name = "host_name")
        var hostName: String? = null,

        @ColumnInfo(name = "visit_count")
        var visitCount: Int = 0,

        @ColumnInfo(name = "is_hided")
        var isHided: Boolean = false,

        @ColumnInfo(name = "created_at")
        var createdAt: Long = 0,

        @field:PrimaryKey(autoGenerate = true)
        var id: Long = 0
) {

    override fun toString(): String {
        return "History{, title='$title', url='$url'}"
    }

    // Copies only id, title, url and createdAt, so hostName, visitCount and isHided keep this
    // object's values.
    fun copy(other: HistoryEntity) {
        this.id = other.id
        this.title = other.title
        this.url = other.url
        this.createdAt = other.createdAt
    }
}
