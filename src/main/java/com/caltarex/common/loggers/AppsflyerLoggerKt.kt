package com.caltarex.common.loggers

/**
 * Shared read-only empty parameter map for AppsFlyer events with no attributes.
 */
val emptyParams = emptyMap<String, Any>()
