package com.caltarex.bookmarks.importer

import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.bookmarks.BookmarksRepository
import com.caltarex.common.utils.IO
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.withContext

class BookmarksWriter(private val bookmarksRepository: BookmarksRepository) {

    enum class ExportResult { SUCCESS, NO_BOOKMARKS, ERROR }

    suspend fun exportBookmarks(targetFolderPath: String): ExportResult {
        val bookmarksTree = buildTree()

        val fileName = "SampleApp_Bookmarks_${SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(
            Date(System.currentTimeMillis())
        )}"

        val targetFolder = File(targetFolderPath)
        if (!targetFolder.exists()) {
            val created = targetFolder.mkdirs()
            if (!created) return ExportResult.ERROR
        }

        var targetFile = File(targetFolderPath, "$fileName.html")
        var fileNameMaxIndex = 0
        while (targetFile.exists()) {
            fileNameMaxIndex++
            targetFile = File(targetFolderPath, "$fileName($fileNameMaxIndex).html")
        }

        try {
            if (bookmarksTree.childrenBookmarks.isEmpty()) return ExportResult.NO_BOOKMARKS

            BufferedWriter(OutputStreamWriter(
                FileOutputStream(targetFile.path, false),
                Charset.forName("UTF-8"))
            ).use { writer ->
                try {
                    writer.write("<!DOCTYPE NETSCAPE-Bookmark-file-1> \n" +
                            "    <!--This is an automatically generated file. \n" +
                            "    It will be read and overwritten. \n" +
                            "    Do Not Edit! --> \n" +
                            "<Title>Bookmarks</Title> \n" +
                            "<H1>Bookmarks</H1> " +
                            "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\"> "
                    )
                    writer.newLine()

                    writer.write("<DL><p>")
                    writer.newLine()

                    writeChildren(bookmarksTree, writer)

                    writer.write("</DL><p>")
                    writer.newLine()
                } catch (writeException: Throwable) {
                    writeException.printStackTrace()
                    return ExportResult.ERROR
                }
            }
        } catch (writerException: Throwable) {
            writerException.printStackTrace()
            return ExportResult.ERROR
        }

        return ExportResult.SUCCESS
    }

    private fun writeBookmark(bookmark: Bookmark, writer: BufferedWriter) {
        writer.write(
            "<DT><A HREF=\"${escapeHtml(bookmark.url)}\" ADD_DATE=\"${bookmark.date?.div(1000)}\">${escapeHtml(bookmark.name)}</A> "
        )
        writer.newLine()
    }

    private fun writeChildren(bookmarkNode: BookmarksTreeNode, writer: BufferedWriter) {
        bookmarkNode.childrenBookmarks.forEach { childNode ->
            if (childNode.isFolderNode()) {
                writeFolderHeader(childNode.bookmark, writer)
                writeChildren(childNode, writer)

                writer.write("</DL><p>")
                writer.newLine()
            } else {
                writeBookmark(childNode.bookmark, writer)
            }
        }
    }

    private fun writeFolderHeader(bookmark: Bookmark, writer: BufferedWriter) {
        writer.write("<DT><H3>${escapeHtml(bookmark.name)}</H3>")
        writer.newLine()
        writer.write("<DL><p>")
        writer.newLine()
    }

    private suspend fun buildTree(): BookmarksTreeNode {
        val rootNode = BookmarksTreeNode(Bookmark("SampleBookmarks"), null, true)
        val entities = loadAllEntities()
        val bookmarks = entities.toBookmarks()

        bookmarks.forEach { bookmark ->
            bookmark.addTo(rootNode)
        }

        return rootNode
    }

    private suspend fun loadAllEntities(): List<BookmarkEntity> = withContext(IO) {
        val result = mutableListOf<BookmarkEntity>()

        var offset = 0
        while (true) {
            val part = bookmarksRepository.findTop30OrderByPlacementindexDescOffset(pageOffset(offset))
            if (part.isEmpty()) break

            result.addAll(part)
            offset++
        }

        return@withContext result
    }

    private fun pageOffset(pageIndex: Int): Int {
        return pageIndex * 30
    }

    private fun escapeHtml(value: Any?): String {
        return value.toString()
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&#39;")
    }

    private fun List<BookmarkEntity>.toBookmarks(): List<Bookmark> {
        return filter { !it.isFolder }.map { it.toBookmark(folderPathOf(it, this)) }
    }

    private fun BookmarkEntity.toBookmark(path: String?): Bookmark {
        return Bookmark(
            name = title,
            url = url,
            date = createdAt,
            tag = path
        ).also {
            it.isFolder = isFolder
        }
    }

    private fun folderPathOf(entity: BookmarkEntity, allBookmarks: List<BookmarkEntity>): String? {
        if (entity.parent == null) return null
        val folderNames = mutableListOf<String?>()

        val parentFolder = allBookmarks.first { folder ->
            folder.id == entity.parent
        }

        var currentFolder: BookmarkEntity? = parentFolder
        while (currentFolder != null) {
            folderNames.add(0, currentFolder?.title)
            if (currentFolder?.parent == null) break

            currentFolder = allBookmarks.firstOrNull { it.id == currentFolder?.parent}
        }

        return folderNames.joinToString(":")
    }
}
