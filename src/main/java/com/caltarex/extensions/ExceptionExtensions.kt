/*
 * Runs a block, swallowing only throwables of reified type T and rethrowing the rest.
 */
package com.caltarex.extensions

inline fun <reified T : Throwable> catchSilently(block: () -> Any?) {
    try {
        block()
    } catch (throwable: Throwable) {
        when (throwable) {
            is T -> Unit
            else -> throw throwable
        }
    }
}
