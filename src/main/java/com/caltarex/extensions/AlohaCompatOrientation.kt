/*
 * Enum of the four screen orientations: portrait and landscape, each normal or reversed.
 */
package com.caltarex.extensions

enum class AlohaCompatOrientation {
    SCREEN_ORIENTATION_PORTRAIT,
    SCREEN_ORIENTATION_LANDSCAPE,
    SCREEN_ORIENTATION_REVERSE_PORTRAIT,
    SCREEN_ORIENTATION_REVERSE_LANDSCAPE
}
