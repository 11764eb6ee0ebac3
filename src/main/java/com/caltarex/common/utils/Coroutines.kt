/*
 * Collects jobs into a caller-owned list and provides a one-thread dispatcher, so coroutines on
 * imagePool run one at a time.
 */
package com.caltarex.common.utils

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.newFixedThreadPoolContext

fun Job.addTo(list: MutableList<Job>) {
    list.add(this)
}

@ObsoleteCoroutinesApi
val imagePool: ExecutorCoroutineDispatcher = newFixedThreadPoolContext(1, "ImagePool-coroutines")
