package com.caltarex.common.settings.incognito

interface IncognitoSettings {
    var isIncognito: Boolean
    /**
     * Sets the flag without the listener notification the name implies the setter performs.
     */
    fun setIncognitoQuietly(incognito: Boolean)
}
