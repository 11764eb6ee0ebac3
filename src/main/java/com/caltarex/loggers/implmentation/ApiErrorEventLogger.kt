/*
 * Reports an API error as an ApiError event whose single property key and nullable value both come
 * from the caller.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class ApiErrorEventLogger(private val logger: AmplitudeLogger) {

    fun sendApiErrorEvent(key: String, value: String?) {
        logger.log(name = "ApiError", key = key, value = value)
    }
}
