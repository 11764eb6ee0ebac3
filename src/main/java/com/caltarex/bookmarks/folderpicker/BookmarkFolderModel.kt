/*
 * Adapts a bookmark entity to the folder picker's FolderModel, with hasSubfolders defaulting to
 * true. The entity may be null, in which case parent is null as well.
 */
package com.caltarex.bookmarks.folderpicker

import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.folderpicker.data.FolderModel

class BookmarkFolderModel(
    val entity: BookmarkEntity?,
    title: String,
    hasSubfolders: Boolean = true
) : FolderModel(title, hasSubfolders) {

    val parent: Long?
        get() = entity?.parent
}
