/*
 * Logs speed-dial and news-feed interactions through the AmplitudeLogger, mostly as bare event
 * names with no properties.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class SpeedDialLogger(val logger: AmplitudeLogger) {
    /**
     * Both arrays are nullable and go straight to the logger's array overload; how keys meet
     * values, and what a null array means, is decided there, not here.
     */
    fun sendSpeedDialNewsClickedEvent(keys: Array<String>?, values: Array<String>?) {
        logger.log("SpeedDialNewsClicked", keys, values)
    }

    fun sendCarouselSwipeEvent() {
        logger.log("CarouselSwipe")
    }

    fun sendNewsCategoriesSwipedEvent() {
        logger.log("NewsCategoriesSwiped")
    }

    fun sendCategoryTabClickedEvent() {
        logger.log("CategoryTabClicked")
    }

    fun sendCategoriesSettingsClickEvent() {
        logger.log("CategoriesSettingsClick")
    }

    /**
     * Unlike the news-click method, this takes exactly one key/value pair and uses the single-pair
     * overload.
     */
    fun sendSpeedDialNewsLoadingErrorEvent(key: String, value: String) {
        logger.log("TSEventSpeedDialNewsLoadingError", key, value)
    }
}
