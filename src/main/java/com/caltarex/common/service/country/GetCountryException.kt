package com.caltarex.common.service.country

/**
 * A failed country lookup, as reported to the remote log.
 */
class GetCountryException(message: String?, cause: Throwable? = null) : Exception(message, cause)
