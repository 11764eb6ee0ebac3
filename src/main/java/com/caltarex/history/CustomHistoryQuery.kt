package com.caltarex.history

import android.net.Uri

/**
 * Records a page visit: a known URL counts one more visit at the new time, a new URL gets a row.
 * Private tabs leave no history.
 */
class CustomHistoryQuery(private val historyRepository: HistoryRepository) {

    fun addHistory(title: String, url: String, createdAt: Long, isPrivate: Boolean) {
        if (isPrivate) return
        val existing = historyRepository.selectByUrl(url).firstOrNull()
        if (existing != null) {
            historyRepository.updateVisitCount(createdAt, existing.id)
        } else {
            historyRepository.insert(HistoryEntity(title, url, Uri.parse(url).host, 1, createdAt = createdAt))
        }
    }
}
