package com.caltarex.history

/**
 * Null url or title becomes an empty string, so the UI model never holds null text.
 */
fun mapToUI(history: HistoryEntity) = History(history.id, history.createdAt, history.url
        ?: "", history.title ?: "")
