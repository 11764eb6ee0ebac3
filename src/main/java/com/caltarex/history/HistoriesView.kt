package com.caltarex.history

/** What the history presenter tells the history screen. */
interface HistoriesView {
    fun onHistoriesLoaded(histories: List<History>)
    fun onHistoryDeleted(start: Long, end: Long)
    fun onHistoryDeleted(position: Int)
    fun onDeleteAll()
}
