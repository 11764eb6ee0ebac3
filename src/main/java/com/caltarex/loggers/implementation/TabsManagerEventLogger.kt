/*
 * Logs two tab-manager actions, a close-all-tabs request and a tap on the private-tabs passcode
 * button. Each is one event with no properties, sent to AmplitudeLogger.
 */
package com.caltarex.loggers.implementation

import com.caltarex.loggers.AmplitudeLogger

class TabsManagerEventLogger(private val logger: AmplitudeLogger) {

    fun sendCloseAllTabsEvent() {
        logger.log(name = "TabsClosealltabs")
    }

    fun sendPrivateTabsPasscodeButtonClickEvent() {
        logger.log(name = "PrivateTabsPasscodeButtonClick")
    }
}
