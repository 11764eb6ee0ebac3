package com.caltarex.history

/** What the history screen asks of its host: open an entry, or move it to bookmarks. */
interface HistoriesDelegate {
    fun openHistory(history: History)
    fun moveHistoryToBookmarks(history: History)
}
