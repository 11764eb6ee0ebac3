@file:JvmName("MunityVpnServiceKt")

package com.pelnerio.vpn.service

import android.content.Context
import android.content.Intent

internal var startActivityQualifierName: String? = null

/**
 *
 * @param context your context
 * @param intent starting Service Intent
 * @param qualifierName Activity Class name for open on notification click
 */
fun startMunityService(
        qualifierName: String,
        intent: Intent,
        context: Context
) {
    // Stored before starting the service so the first notification built in onCreate can already
    // read it.
    startActivityQualifierName = qualifierName
    try {
        // Failures to start are only printed; the caller gets no signal.
        context.startService(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
