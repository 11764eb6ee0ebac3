/*
 * Reports each outcome of the VR suggestion dialog as its own fixed event name via the
 * AmplitudeLogger. The methods share no state, so nothing here enforces that a display event comes
 * before a click or cancel event.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class VrSuggestionDialogLogger(private val logger: AmplitudeLogger) {
    fun sendVrSuggestionDialogDisplayEvent() {
        logger.log("VrSuggestionDialogDisplay")
    }

    fun sendVrSuggestionDialogCancelEvent() {
        logger.log("VrSuggestionDialogCancel")
    }

    fun sendVrSuggestionDialogPositiveClickEvent() {
        logger.log("VrSuggestionDialogPositiveClick")
    }

    fun sendVrSuggestionDialogNegativeClickEvent() {
        logger.log("VrSuggestionDialogNegativeClick")
    }
}
