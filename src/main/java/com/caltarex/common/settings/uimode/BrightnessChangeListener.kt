/*
 * Callback contract for being told that the system screen brightness changed.
 */
package com.caltarex.common.settings.uimode

interface BrightnessChangeListener {

    fun onBrightnessChanged()
}
