package com.caltarex.common.settings.uimode

import android.content.ContentResolver

interface UiModeSettings {

    var currentUiMode: UiMode
    fun toggleNightMode(): UiMode
    /**
     * Listeners are BrightnessChangeListener, so a UI mode change is delivered as a brightness
     * change.
     */
    fun addUiModeChangeListener(listenerTag: Any, listener: BrightnessChangeListener)
    fun removeUiModeChangeListener(listenerTag: Any)
    fun removeAllUiModeChangeListeners()
    fun registerUiModeObserver(contentResolver: ContentResolver?)
    fun unregisterUiModeObserver(contentResolver: ContentResolver?)
}
