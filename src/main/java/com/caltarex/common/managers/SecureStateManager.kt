/*
 * Registry that turns numeric security levels into listener callbacks.
 */
package com.caltarex.common.managers

interface SecureStateManager {
    fun addListener(listener: SecureStateChangeListener)
    fun notifySecureStateChanged(level: Int)
    fun removeListener(listener: SecureStateChangeListener)
}
