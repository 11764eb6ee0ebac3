/*
 * Builds a bookmark folder tree in which each node wraps one Bookmark and keeps its children in an
 * insertion-ordered set. getParentNodeFor walks a bookmark's tag path from this node, creating
 * folder nodes as needed.
 */
package com.caltarex.bookmarks.importer

import com.caltarex.common.extensions.transform
import java.util.ArrayDeque

class BookmarksTreeNode(
    val bookmark: Bookmark,
    val parent: BookmarksTreeNode? = null,
    val isRootNode: Boolean = false
) {
    /**
     * Without an equals override, the set only drops re-adds of the same node instance.
     */
    val childrenBookmarks: MutableSet<BookmarksTreeNode> = mutableSetOf()

    fun addChild(node: BookmarksTreeNode) {
        require(bookmark.isFolder) { "Only bookmark folders can have child nodes" }
        childrenBookmarks.add(node)
    }

    // The tag holds the ":"-separated folder path; missing folders are created on the way.
    fun getParentNodeFor(bookmark: Bookmark): BookmarksTreeNode {
        val folderPathSegments = bookmark.tag
        if (folderPathSegments.isNullOrBlank()) return this

        // The tag "Work:Docs" gives "Work" then "Docs", so a ":" inside a folder name adds an
        // extra level.
        val folderNamesQueue = folderPathSegments.split(":").transform { ArrayDeque<String>(it) }!!

        var node = this
        folderNamesQueue.forEach { folderName ->
            val childNodeWithName = node.childrenBookmarks.find { child -> child.bookmark.isFolder && child.bookmark.name == folderName }
            if (childNodeWithName != null) {
                node = childNodeWithName
            } else {
                val newNode = BookmarksTreeNode(Bookmark(folderName))
                node.addChild(newNode)
                node = newNode
            }
        }

        return node
    }

    fun isFolderNode(): Boolean = bookmark.isFolder

    override fun toString(): String {
        return "Node(isFolder=${bookmark.isFolder}):${bookmark.name}, childCount = ${childrenBookmarks.size}"
    }
}
