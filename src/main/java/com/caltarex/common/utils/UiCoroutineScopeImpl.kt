/*
 * Scope built from UI plus one Job; clearScope cancels that Job and every coroutine launched under
 * it.
 */
package com.caltarex.common.utils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job

class UiCoroutineScopeImpl : UiCoroutineScope {

    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = UI + job

    override fun clearScope() {
        job.cancel()
    }

}
