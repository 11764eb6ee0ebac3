package com.caltarex.common.utils

import android.content.Context

/**
 * Network state of the device, as NetworkUtils reads it.
 */
object Connectivity {

    fun isConnected(context: Context): Boolean = NetworkUtils.isConnected(context)

    /**
     * "WIFI", "MOBILE", or the legacy type name ("UNKNOWN" without a manager or network).
     */
    fun connectType(context: Context): String = NetworkUtils.getNetworkType(context)
}
