/*
 * Wraps a Kotlin function as a Runnable, and each run() call invokes it.
 */
package com.caltarex.browser.lite.presentation.update

class HideWithCallbackRunnable(private val callback: () -> Unit) : Runnable {

    override fun run() {
        callback()
    }
}
