/*
 * Singleton registry that sends each numeric security level to all registered listeners as a
 * SecureState.
 */
package com.caltarex.common.managers

import com.ioc.Dependency
import javax.inject.Singleton

@Dependency
@Singleton
class SecureStateManagerImplementation : SecureStateManager {
    private val listeners = mutableMapOf<SecureStateChangeListener, SecureStateChangeListener>()

    override fun addListener(listener: SecureStateChangeListener) {
        listeners[listener] = listener
    }

    override fun notifySecureStateChanged(level: Int) {
        // The level is an ordinal into SecureState, so an out-of-range value throws.
        listeners.forEach { (_, u) -> u.onSecureStateChanged(SecureState.values()[level]) }
    }

    override fun removeListener(listener: SecureStateChangeListener) {
        listeners.remove(listener)
    }
}
