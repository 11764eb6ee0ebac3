/*
 * Callback contract for being told when incognito mode turns on or off.
 */
package com.caltarex.common.settings.incognito

interface IncognitoModeListener {

    fun onIncognitoModeChanged(isInIncognitoMode: Boolean)
}
