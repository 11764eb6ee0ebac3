/*
 * Receives the current page security state.
 */
package com.caltarex.common.managers

interface SecureStateChangeListener {
    fun onSecureStateChanged(level: SecureState)
}
