/*
 * Wraps AmplitudeLogger with one method per speed dial analytics event, keeping the event names in
 * one place. Most events carry only a name, while the tile closed and tile clicked events also
 * pass one property key and value through unchanged.
 */
package com.caltarex.speeddial

import com.caltarex.loggers.AmplitudeLogger

class SpeedDialEventsLogger(private val logger: AmplitudeLogger) {

    fun sendSpeedDialDisplayedEvent() {
        logger.log("SpeedDialDisplayed")
    }

    fun sendSpeedDialSettingsButtonClickedEvent() {
        logger.log("TSEventSpeedDialSettingsButtonClicked")
    }

    fun sendSpeedDialNewsCircleClickedEvent() {
        logger.log("SpeedDialNewsCircleClicked")
    }

    fun sendSpeedDialTileClosedEvent(key: String, value: String) {
        logger.log("TSEventSpeedDialTileClosed", key, value)
    }

    fun sendSpeedDialTileClickedEvent(key: String, value: String) {
        logger.log("TSEventSpeedDialTileClicked", key, value)
    }

    fun sendSpeedDialSetAsDefaultBlockSetClickEvent() {
        logger.log("SpeedDialSetAsDefaultBlockSetClick")
    }

    fun sendSpeedDialSetAsDefaultBlockSetCloseEvent() {
        logger.log("SpeedDialSetAsDefaultBlockSetClose")
    }

}
