/*
 * Watches the system screen-brightness setting through a ContentObserver and relays each change to
 * listeners registered under tags. Callers register the observer with a ContentResolver, add
 * listeners, and later unregister the observer with a resolver. The observer instance lives as
 * long as this object, so registering and unregistering refer to the same observer.
 */
package com.caltarex.common.settings.uimode

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import com.crashlytics.android.Crashlytics
import com.ioc.Dependency
import java.util.HashMap
import javax.inject.Singleton

@Singleton
@Dependency
class BrightnessManager {

    /**
     * A plain HashMap keyed by caller-chosen tag, with one listener per tag.
     */
    private val brightnessChangeListeners = HashMap<Any, BrightnessChangeListener>()

    /**
     * Handler() binds to the Looper of the thread that builds this object, and change callbacks
     * run on that thread.
     */
    private val brightnessObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            notifyBrightnessChanged()
        }
    }

    private fun notifyBrightnessChanged() {
        // Iterates a snapshot of the map, so a listener may remove itself here.
        brightnessChangeListeners.values.toList().forEach {
            it.onBrightnessChanged()
        }
    }

    fun addBrightnessChangeListener(listenerTag: Any, listener: BrightnessChangeListener) {
        // An existing tag keeps its listener, so the new one is dropped.
        if (brightnessChangeListeners[listenerTag] == null) {
            brightnessChangeListeners[listenerTag] = listener
        }
    }

    fun removeBrightnessChangeListener(listenerTag: Any) {
        brightnessChangeListeners.remove(listenerTag)
    }

    fun removeAll() {
        brightnessChangeListeners.clear()
    }

    fun registerBrightnessObserver(contentResolver: ContentResolver?) {
        try {
            // The false argument limits notifications to this exact brightness URI, not URIs
            // beneath it.
            val uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)
            // A null resolver registers nothing, and this is not logged.
            contentResolver?.registerContentObserver(uri, false, brightnessObserver)
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (e: Exception) {
            }
            // Exceptions are logged and printed, never rethrown to the caller.
            e.printStackTrace()
        }
    }

    fun unregisterBrightnessObserver(contentResolver: ContentResolver?) {
        // A null resolver makes this a no-op.
        if (contentResolver != null) {
            try {
                contentResolver.unregisterContentObserver(brightnessObserver)
            } catch (e: Exception) {
                try {
                    Crashlytics.logException(e)
                } catch (e: Exception) {
                }
                e.printStackTrace()
            }
        }
    }
}
