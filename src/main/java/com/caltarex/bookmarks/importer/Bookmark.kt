package com.caltarex.bookmarks.importer

/**
 * One entry of a bookmarks file: a link (name, url, date in ms) or a folder. The tag holds the
 * ":"-separated path of the folders it lies in.
 */
class Bookmark(
    var name: String? = null,
    var url: String? = null,
    var date: Long? = null,
    var tag: String? = null
) {
    var isFolder = false

    constructor(folderName: String) : this(name = folderName) {
        isFolder = true
    }

    fun addTo(root: BookmarksTreeNode) {
        val parent = root.getParentNodeFor(this)
        parent.addChild(BookmarksTreeNode(this, parent))
    }
}
