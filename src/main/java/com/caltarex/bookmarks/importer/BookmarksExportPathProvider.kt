package com.caltarex.bookmarks.importer

/**
 * Gives the directory that bookmarks are exported to.
 */
interface BookmarksExportPathProvider {
    fun getBookmarksExportPath(): String
}
