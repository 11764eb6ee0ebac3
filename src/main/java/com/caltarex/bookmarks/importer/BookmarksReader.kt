/*
 * Reads a Netscape-style bookmarks HTML file with Jsoup and turns it into a folder tree. parse
 * walks the first DL: parseDlChildren handles its DT entries and nested lists, and parseDtChildren
 * handles the anchor, folder heading and inner list of one DT. A stack of open folder names gives
 * each bookmark a ":"-joined path. Finished bookmarks go into a list that buildTree hangs under a
 * new root. All of this state is held in fields, so parse resets it first.
 */
package com.caltarex.bookmarks.importer

import android.util.Log
import java.io.File
import java.util.ArrayDeque
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements

class BookmarksReader {
    private val tagStack = ArrayDeque<String>(20)
    private val bookmarks: MutableList<Bookmark> = mutableListOf()

    private lateinit var document: Document
    private var currentBookmark: Bookmark = Bookmark()

    private var depth = 0

    /**
     * Serialized because every call resets and reuses the instance fields.
     */
    @Synchronized
    fun parse(bookmarksFile: File): BookmarksTreeNode {
        document = Jsoup.parse(bookmarksFile, "UTF-8")
        bookmarks.clear()
        tagStack.clear()
        currentBookmark = Bookmark()

        depth = 0
        val bookmarksElements = document.select("DL").first()?.children()!!
        parseDlChildren(bookmarksElements)

        // A bookmark is only added when the next DT starts, so the last one must be flushed after
        // the walk.
        if (currentBookmark.url != null) {
            bookmarks += currentBookmark
        }

        return bookmarks.buildTree()
    }

    private fun parseDlChildren(children: Elements) {
        // Depth 1 is the outermost DL. Only nested lists pop a folder name when they end, which
        // matches the push made by their H3.
        depth++

        children.forEach { child ->
            when (child.nodeName()) {
                "dl" -> parseDlChildren(child.children())
                "dt" -> {
                    // A DT holding only an H3 leaves url null, so folder entries are never added
                    // and their Bookmark object is reused for the next DT.
                    if (currentBookmark.url != null) {
                        bookmarks += currentBookmark
                        currentBookmark = Bookmark()
                    }
                    // The pending bookmark takes the current folder path; a later H3 in this
                    // DT overwrites it.
                    currentBookmark.tag = tagStack.joinToString(":")

                    parseDtChildren(child.children())
                }
                "dd" -> { } //do nothing
                "p" -> { } //do nothing
                else -> Log.e("BookmarksReader", "Cannot handle node: ${child.nodeName()}, html = ${child.html()}")
            }
        }

        depth--
        if (depth > 0) {
            tagStack.removeLast()
        }
    }

    private fun parseDtChildren(children: Elements) {
        var pushedTag = false
        children.forEach { child ->
            when (child.nodeName()) {
                "a" -> {
                    currentBookmark.name = child.text()
                    currentBookmark.url = child.attr("href")
                    val date = try {
                        val dateSeconds = child.attr("add_date").toLong()
                        // ADD_DATE above 10^10 is taken as milliseconds as it is; smaller values
                        // are seconds multiplied by 1000, e.g. 1500000000 becomes 1500000000000.
                        if (dateSeconds > 10000000000) {
                            dateSeconds
                        } else {
                            dateSeconds * 1000
                        }
                    } catch (exception: NumberFormatException) {
                        // A missing or non-numeric ADD_DATE yields an empty string here, which
                        // fails toLong and falls back to null.
                        null
                    }
                    currentBookmark.date = date
                }
                "h3" -> {
                    // ownText leaves out nested element text. After H3 "Work" inside folder
                    // "Home", the tag becomes "Home:Work".
                    tagStack.addLast(child.ownText())
                    pushedTag = true
                    currentBookmark.tag = tagStack.joinToString(":")
                }
                "dl" -> {
                    // The nested parseDlChildren pops this folder name itself on return, so it
                    // must not be popped a second time here.
                    pushedTag = false
                    parseDlChildren(child.children())
                }
                "p" -> { } //do nothing
                else -> Log.e("BookmarksReader", "Cannot handle node: ${child.nodeName()}, html = ${child.html()}")
            }
        }
        // Pops the name pushed by an H3 whose DT had no nested DL.
        if (pushedTag) {
            tagStack.removeLast()
        }
    }

    private fun List<Bookmark>.buildTree(): BookmarksTreeNode {
        // Bookmarks are attached in the order the file listed them.
        val rootNode = BookmarksTreeNode(Bookmark("SampleBookmarks"), isRootNode = true)
        forEach { bookmark ->
            bookmark.addTo(rootNode)
        }

        return rootNode
    }
}
