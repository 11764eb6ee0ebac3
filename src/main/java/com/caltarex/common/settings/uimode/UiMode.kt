/*
 * Maps each UI mode to a window brightness value, where -1 leaves system brightness alone and
 * night forces 0.
 */
package com.caltarex.common.settings.uimode

enum class UiMode(private val brightness: Float) {
    NORMAL(1f), NIGHT(0f);

    fun getBrightness(): Float {
        return when (this) {
            // -1 means no brightness override
            NORMAL -> -1f
            // NIGHT returns its stored 0f, the lowest brightness.
            NIGHT -> brightness
        }
    }
}
