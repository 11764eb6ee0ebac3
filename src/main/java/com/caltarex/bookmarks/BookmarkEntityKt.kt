@file:JvmName("BookmarkEntityKt")

package com.caltarex.bookmarks

/**
 * Builds a new row with id 0, which lets Room assign a fresh id, and a new creation time. The
 * folder flag and the icon stay (the url fills an empty icon slot), and the placement index resets
 * to 0.
 */
fun BookmarkEntity.moveToParent(parent: Long?): BookmarkEntity {
    return BookmarkEntity(title, url, icon ?: url, System.currentTimeMillis(), isFolder, parent = parent)
}

/**
 * Gives one past this entry's index, or 1 when there is no entry; for example, 4 becomes 5.
 */
fun BookmarkEntity?.nextPlacementIndex(): Long {
    return (this?.placementIndex ?: 0L) + 1
}
