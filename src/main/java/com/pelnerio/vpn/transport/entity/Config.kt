/*
 * Wraps an optional Server, which defaults to null.
 */
package com.pelnerio.vpn.transport.entity

import androidx.annotation.Keep

@Keep
data class Config(
        val server: Server? = null
)
