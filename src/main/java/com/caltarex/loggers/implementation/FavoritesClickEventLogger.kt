/*
 * Records a click on a favorites item as one FavoritesItemClick event with no properties, sent
 * through the given AmplitudeLogger.
 */
package com.caltarex.loggers.implementation

import com.caltarex.loggers.AmplitudeLogger

class FavoritesClickEventLogger(private val logger: AmplitudeLogger) {

    fun sendFavoritesItemClickEvent() {
        logger.log(name = "FavoritesItemClick")
    }
}
