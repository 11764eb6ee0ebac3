/*
 * Gives a view a coroutine parent job; resetDisposable cancels it along with its children.
 */
package com.caltarex.browser.lite.utils.rx

import kotlinx.coroutines.Job

interface DisposableView {

    val parentJob: Job

    fun resetDisposable() {
        parentJob.cancel()
    }
}
