/*
 * Room entity for the bookmarks table, where folders and links share rows and the nullable parent
 * column holds the id of the containing row. Deleting a parent, or changing its id, cascades to
 * its children.
 */
package com.caltarex.bookmarks

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "bookmarks",
        indices = [Index(name = "bookmark_parent_index", value = ["parent"]),
            Index(name = "bookmark_folder_index", value = ["is_folder"])],
        foreignKeys = [ForeignKey(entity = BookmarkEntity::class, parentColumns = arrayOf("id"), childColumns = arrayOf("parent"),
                onDelete = ForeignKey.CASCADE, onUpdate = ForeignKey.CASCADE)])

/**
 * An id of 0 lets Room assign a new key on insert, and a null parent means a top-level row.
 */
class BookmarkEntity(@ColumnInfo(name = "title") var title: String = "",
                     @ColumnInfo(name = "url") var url: String = "",
                     @ColumnInfo(name = "icon") var icon: String? = null,
                     @ColumnInfo(name = "created_at") var createdAt: Long = 0,
                     @ColumnInfo(name = "is_folder") var isFolder: Boolean = false,
                     @ColumnInfo(name = "parent") var parent: Long? = null,
                     @ColumnInfo(name = "placement_index") var placementIndex: Long = 0,
                     @PrimaryKey(autoGenerate = true) var id: Long = 0) {

    // @Ignore keeps both fields out of the table, so they are never loaded and must be filled in
    // memory.
    @Ignore
    var isGoUpFolder = false

    @Ignore
    var bookmarks: Collection<BookmarkEntity> = emptyList()
}
