/*
 * Loads history records a page at a time and deletes them by id, all at once, for today, or for a
 * recent period. Each repository call runs in a coroutine on IO, and the result is then delivered
 * to the view on UI. Deleting all, today's or recent records also emits on the subject so other
 * listeners can refresh, but single deletes do not. Call onStart first to attach the view; while
 * it is null, results are dropped.
 */
package com.caltarex.history

import com.caltarex.common.utils.IO
import com.caltarex.common.utils.UI
import com.caltarex.common.weak
import io.reactivex.subjects.Subject
import java.util.Calendar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HistoryPresenter(private val historyRepository: HistoryRepository, private var onHistoryRemovedSubject: Subject<Unit>) {

    var view by weak<HistoriesView>()

    fun loadHistories(page: Int): Job = GlobalScope.launch(IO) {
        val limitPerPage = 30
        // Pages are zero-based, so page 2 starts at offset 60.
        val offset = page * limitPerPage

        val historyList = historyRepository.findAllOrderByCreatedAt(offset)
        withContext(UI) {
            view?.onHistoriesLoaded(historyList.map {
                mapToUI(it)
            })
        }
    }

    fun onStart(view: HistoriesView) {
        this.view = view
    }

    fun delete(position: Int, model: History) {
        GlobalScope.launch(IO) {
            historyRepository.delete(model.id)
            withContext(UI) {
                view?.onHistoryDeleted(position)
            }
        }
    }

    fun deleteAll() {
        GlobalScope.launch(IO) {
            historyRepository.deleteAll()
            withContext(UI) {
                view?.onDeleteAll()
                onHistoryRemovedSubject.onNext(Unit)
            }
        }
    }

    fun deleteForToday() {
        // The bounds are computed before launching, so the same range is used for both the delete
        // and the view callback.
        val startOfToday = startOfToday()
        val endOfToday = endOfToday()
        GlobalScope.launch(IO) {
            historyRepository.deleteByCreatedatBetween(startOfToday, endOfToday)
            withContext(UI) {
                view?.onHistoryDeleted(startOfToday, endOfToday)
                onHistoryRemovedSubject.onNext(Unit)
            }
        }
    }

    fun deleteHistories(period: Long) {
        // The period is in milliseconds, so 3_600_000 covers the past hour; end is read again and
        // can be a few milliseconds later than start.
        val startOffset = System.currentTimeMillis() - period
        val endOffset = System.currentTimeMillis()
        GlobalScope.launch(IO) {
            historyRepository.deleteByCreatedatBetween(startOffset, endOffset)
            withContext(UI) {
                view?.onHistoryDeleted(startOffset, endOffset)
                onHistoryRemovedSubject.onNext(Unit)
            }
        }
    }

    fun endOfToday(): Long {
        val calendar = Calendar.getInstance()
        // Re-setting year, month and day to their own values keeps today's date in the default
        // time zone.
        calendar.apply {
            set(Calendar.YEAR, get(Calendar.YEAR))
            set(Calendar.MONTH, get(Calendar.MONTH))
            set(Calendar.DAY_OF_MONTH, get(Calendar.DAY_OF_MONTH))
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
        }
        return calendar.time.time
    }

    fun startOfToday(): Long {
        val calendar = Calendar.getInstance()
        calendar.apply {
            set(Calendar.YEAR, get(Calendar.YEAR))
            set(Calendar.MONTH, get(Calendar.MONTH))
            set(Calendar.DAY_OF_MONTH, get(Calendar.DAY_OF_MONTH))
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        return calendar.time.time
    }


}
