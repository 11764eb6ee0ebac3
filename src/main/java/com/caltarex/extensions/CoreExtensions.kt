/*
 * Runs a callback for null receivers and returns the receiver unchanged for chaining.
 */
package com.caltarex.extensions

inline fun <T : Any> T?.whenNull(callback: () -> Unit): T? {
    if (this == null) callback()
    return this
}
