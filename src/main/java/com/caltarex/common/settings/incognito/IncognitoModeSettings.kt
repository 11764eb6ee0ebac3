/*
 * Contract for tag-based incognito listener registration and broadcast; notifying takes no mode,
 * so implementations supply it.
 */
package com.caltarex.common.settings.incognito

interface IncognitoModeSettings {

    fun addIncognitoModeListener(listenerTag: Any, incognitoModeListener: IncognitoModeListener)
    fun removeIncognitoModeListener(listenerTag: Any)
    fun notifyIncognitoModeChanged()
    fun removeAllIncognitoModeListeners()
}
