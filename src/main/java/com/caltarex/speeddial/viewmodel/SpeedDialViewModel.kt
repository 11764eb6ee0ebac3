/*
 * Turns tab clicks, view pager state changes, carousel swipes and settings clicks into logger
 * events. It keeps the last three (state, page) pairs to detect a finished category swipe.
 */
package com.caltarex.speeddial.viewmodel

import androidx.lifecycle.ViewModel
import com.caltarex.common.utils.LimitedQueue
import com.caltarex.loggers.implmentation.SpeedDialLogger

class SpeedDialViewModel(private val logger: SpeedDialLogger) : ViewModel() {

    private var currentTabIndex = 0
    private val viewPagerStateHistory = LimitedQueue<Pair<Int, Int>>(3)

    fun onUserClickedOnTab(tabIndex: Int) {
        // Repeated clicks on the current tab are not logged. Because the index starts at 0, a
        // first click on tab 0 logs nothing.
        if (currentTabIndex == tabIndex) return
        currentTabIndex = tabIndex
        logger.sendCategoryTabClickedEvent()
    }

    fun onViewPagerStateChanged(state: Int, currentItem: Int) {
        viewPagerStateHistory.add((state to currentItem))
        if (isSwipeSequenceComplete(viewPagerStateHistory)) {
            logger.sendNewsCategoriesSwipedEvent()
        }
    }

    fun onCarouselSwipe() {
        logger.sendCarouselSwipeEvent()
    }

    fun onCategoriesSettingsButtonClicked() {
        logger.sendCategoriesSettingsClickEvent()
    }

    // A swipe is dragging -> settling -> idle ending on a different page than it started
    fun isSwipeSequenceComplete(queue: LimitedQueue<Pair<Int, Int>>): Boolean {
        // Until three pairs are recorded, no swipe can be reported.
        if (queue.size != 3) return false
        if (queue.map { it.first } != listOf(1, 2, 0)) return false
        // For example, (1,2),(2,3),(0,3) is a swipe, but (1,2),(2,2),(0,2) is not, because the
        // page did not change.
        return queue[0].second != queue[2].second
    }
}
