package com.caltarex.bookmarks.importer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File

class BookmarksReaderTest {

    @Test
    fun aLinkAfterAnEmptyFolderStaysAtTheTopWithItsPlainTitle() {
        // The temporary file is deleted when the JVM exits.
        val file = File.createTempFile("bookmarks", ".html").apply {
            deleteOnExit()
            writeText("""
                <!DOCTYPE NETSCAPE-Bookmark-file-1>
                <DL><p>
                    <DT><H3>Empty</H3>
                    <DL><p>
                    </DL><p>
                    <DT><A HREF="https://example.com/">Tom &amp; Jerry</A>
                </DL><p>
            """.trimIndent())
        }

        // single fails unless the top level holds exactly one child. The link must therefore be
        // that child: the empty folder is left out, and the link is not nested inside it.
        val link = BookmarksReader().parse(file).childrenBookmarks.single().bookmark

        assertFalse(link.isFolder)
        // The &amp; entity must be decoded in the title.
        assertEquals("Tom & Jerry", link.name)
        assertEquals("https://example.com/", link.url)
        // no ADD_DATE: the importer stamps it with the time of the import
        assertNull(link.date)
    }
}
