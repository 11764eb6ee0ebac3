/*
 * Single-method source of the SpeedDialConfig, so callers can read speed-dial settings through an
 * interface.
 */
package com.caltarex.common.config

import com.caltarex.common.config.data.SpeedDialConfig

interface SpeedDialConfigProvider {
    fun speedDialConfig(): SpeedDialConfig
}
