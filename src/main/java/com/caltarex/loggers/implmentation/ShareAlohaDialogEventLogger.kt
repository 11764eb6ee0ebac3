/*
 * Records share-dialog interactions by passing fixed event names to the AmplitudeLogger; only the
 * app-icon click carries extra data.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class ShareAlohaDialogEventLogger(private val logger: AmplitudeLogger) {

    fun sendShareAlohaDialogShownEvent() {
        logger.log("TSEventShareAlohaDialogShown")
    }

    fun sendShareAlohaDialogDismissedEvent() {
        logger.log("TSEventShareAlohaDialogDismissed")
    }

    fun sendShareAlohaCloseDialogClickedEvent() {
        logger.log("TSEventShareAlohaCloseDialogClicked")
    }

    fun sendShareAlohaNotNowClickedEvent() {
        logger.log("TSEventShareAlohaNotNowClicked")
    }

    /**
     * The key and value go unchanged to the logger's pair overload as a single property beside the
     * event name, so the caller decides what the pair names and holds.
     */
    fun sendShareAlohaAppIconClickedEvent(key: String, value: String) {
        logger.log("TSEventShareAlohaAppIconClicked", key, value)
    }

    fun sendShareAlohaMoreAppsIconClickedEvent() {
        logger.log("TSEventShareAlohaMoreAppsIconClicked")
    }
}
