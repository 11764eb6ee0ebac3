package com.caltarex.history

import com.caltarex.common.isSpeedDialUrl
import com.caltarex.common.utils.getAuthority
import com.ioc.Dependency
import javax.inject.Singleton

/**
 * Records a visited page: one row per url, a repeat visit counts up and moves the row to the
 * visit time. Private tabs, blank urls and the speed dial leave no history.
 */
@Dependency
@Singleton
class CustomHistoryQuery(private val historyRepository: HistoryRepository) {

    fun addHistory(title: String?, url: String, date: Long, isPrivate: Boolean) {
        if (isPrivate || url.isBlank() || isSpeedDialUrl(url)) return

        val existing = historyRepository.selectByUrl(url).firstOrNull()
        if (existing != null) {
            historyRepository.updateVisitCount(date, existing.id)
        } else {
            historyRepository.insert(HistoryEntity(title = title, url = url, hostName = getAuthority(url), visitCount = 1, createdAt = date))
        }
    }
}
