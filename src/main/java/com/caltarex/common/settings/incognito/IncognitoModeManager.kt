/*
 * Keeps tagged incognito-mode listeners in a concurrent map and broadcasts mode changes to them.
 * Callers register under a tag, later remove by that tag, and call notifyIncognitoModeChanged with
 * the new mode.
 */
package com.caltarex.common.settings.incognito

import com.crashlytics.android.Crashlytics
import java.util.concurrent.ConcurrentHashMap

class IncognitoModeManager {

    private val incognitoModeListeners = ConcurrentHashMap<Any, IncognitoModeListener>()

    fun addIncognitoModeListener(listenerTag: Any, incognitoModeListener: IncognitoModeListener) {
        // The first listener under a tag wins, and later adds with the same tag are ignored until
        // it is removed.
        if (incognitoModeListeners[listenerTag] == null) {
            incognitoModeListeners[listenerTag] = incognitoModeListener
        }
    }

    fun removeIncognitoModeListener(listenerTag: Any) {
        incognitoModeListeners.remove(listenerTag)
    }

    fun notifyIncognitoModeChanged(isInIncognitoMode: Boolean) {
        try {
            // A copied list lets listeners remove themselves during the loop, but an exception in
            // one listener skips all that follow it.
            incognitoModeListeners.values.toList().forEach {
                it.onIncognitoModeChanged(isInIncognitoMode)
            }
        } catch (e: Exception) {
            // Crash logging is guarded separately, so a failure to log still reaches
            // printStackTrace and never propagates.
            try {
                Crashlytics.logException(e)
            } catch (e: Exception) {
            }
            e.printStackTrace()
        }
    }

    fun removeAll() {
        incognitoModeListeners.clear()
    }
}
