package com.caltarex.bookmarks.importer

import android.net.Uri
import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.bookmarks.BookmarksRepository
import com.caltarex.bookmarks.getNextPlacementIndex
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.UriToFileConverter
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.loggers.RemoteLogger
import com.caltarex.loggers.log
import java.io.File
import kotlinx.coroutines.withContext

class BookmarksImporter(
    private val applicationContextProvider: LocalizedApplicationContextProvider,
    private val bookmarksRepository: BookmarksRepository,
    private val remoteLogger: RemoteLogger
) {

    // The first folder reached in a walk is the tree's root; its children are imported to the top level.
    var rootVisited = false

    private val bookmarksReader = BookmarksReader()
    private val uriToFileConverter = UriToFileConverter()

    suspend fun importBookmarks(fileUri: Uri): ImportResult {
        // Cleared here and again in the File overload, so each import starts with the first folder
        // counted as the root.
        rootVisited = false
        try {
            val fileUriPath = uriToFileConverter.getFilePath(applicationContextProvider.context(), fileUri)
            if (fileUriPath == null) {
                logNonFatal("Cannot import bookmarks from a file, uri = $fileUri, authority = ${fileUri.authority}")
                return ImportResult.SourceNotSupported
            }
            val file = File(fileUriPath)
            importBookmarks(file)
            return ImportResult.Success
        } catch (e: Exception) {
            logNonFatal("Cannot import bookmarks from a file, uri = $fileUri, authority = ${fileUri.authority}")
            e.printStackTrace()
            return ImportResult.UnknownError
        }
    }

    suspend fun importBookmarks(file: File) {
        log("Importing bookmarks...", TAG)
        log("File path is ${file.absolutePath}", TAG)
        val tree = bookmarksReader.parse(file)
        log("Parsed to tree", TAG)
        rootVisited = false
        walkTree(tree, null) { treeNode, parentEntity ->
            if (treeNode.isRootNode) return@walkTree
            // Folders were already created or resolved by walkTree; only leaf bookmarks are saved
            // here.
            if (treeNode.bookmark.isFolder) return@walkTree
            importBookmark(treeNode.bookmark, parentEntity)
        }
        log("Walk through completed!", TAG)
    }

    /**
     * Depth-first walk: a non-folder node is passed straight to action; a folder resolves its
     * entity first, then its children are walked in order under that entity.
     */
    suspend fun walkTree(node: BookmarksTreeNode, parent: BookmarkEntity?, action: suspend (BookmarksTreeNode, BookmarkEntity?) -> Unit) {
        if (node.bookmark.isFolder.not()) return action.invoke(node, parent)

        // Only the first folder reached since the flag was cleared maps to null, so its children
        // are imported to the top level instead of into a folder.
        val folderEntity = if (rootVisited.not()) {
            rootVisited = true
            null
        } else {
            findOrCreateFolder(node.bookmark, parent)
        }

        node.childrenBookmarks.forEach { childNode ->
            walkTree(childNode, folderEntity, action)
        }
    }

    suspend fun importBookmark(
        bookmark: Bookmark,
        parentEntity: BookmarkEntity?,
    ) {
        // Deduplication is by URL within the same parent, so re-importing the same file adds no
        // duplicates; a null URL is matched as the empty string.
        val bookmarkExist = if (parentEntity == null) {
            bookmarksRepository.findTopLevelBookmarkByUrl(bookmark.url.orEmpty()) != null
        } else {
            bookmarksRepository.findBookmarkByUrlAndParent(bookmark.url.orEmpty(), parentEntity.id) != null
        }

        if (bookmarkExist) return

        val bookmarkEntity = BookmarkEntity(
            title = bookmark.name ?: "Imported bookmark",
            url = bookmark.url.orEmpty(),
            icon = bookmark.url.orEmpty(),
            createdAt = bookmark.date ?: System.currentTimeMillis(),
            isFolder = false,
            parent = parentEntity?.id
        )
        bookmarkEntity.placementIndex = bookmarksRepository.getNextPlacementIndex(parentEntity)
        bookmarksRepository.save(bookmarkEntity)
    }

    suspend fun findOrCreateFolder(
        bookmark: Bookmark,
        parentEntity: BookmarkEntity?
    ): BookmarkEntity = withContext(IO) {
        // Folders are matched by name within their parent, so an existing folder with the same
        // name is reused and its children merge into it.
        val existingFolder = if (parentEntity == null) {
            bookmarksRepository.findTopLevelFolderByName(bookmark.name.orEmpty())
        } else {
            bookmarksRepository.findFolderByNameAndParent(bookmark.name.orEmpty(), parentEntity.id)
        }
        if (existingFolder != null) return@withContext existingFolder

        val folderEntity = BookmarkEntity(
            title = bookmark.name.orEmpty(),
            url = bookmark.name.orEmpty(),
            icon = null,
            createdAt = bookmark.date ?: System.currentTimeMillis(),
            isFolder = true,
            parent = parentEntity?.id
        )
        folderEntity.placementIndex = bookmarksRepository.getNextPlacementIndex(parentEntity)
        // The id returned by save is set on the entity because children look up and save against
        // parentEntity.id.
        folderEntity.id = bookmarksRepository.save(folderEntity)

        folderEntity
    }

    fun logNonFatal(message: String) {
        remoteLogger.nonFatalCrash(message)
    }

    enum class ImportResult {
        Success, SourceNotSupported, UnknownError
    }

    companion object {
        private const val TAG = "BkmrksImprt"
    }
}
