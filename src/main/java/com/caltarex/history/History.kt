package com.caltarex.history

/**
 * Null url or title becomes an empty string, so the UI model never holds null text.
 */
fun mapToUI(history: HistoryEntity) = History(history.id, history.createdAt, history.url
        ?: "", history.title ?: "")

/** A history entry as the history screen shows it. */
data class History(val id: Long, val createdAt: Long, val url: String, val title: String)
