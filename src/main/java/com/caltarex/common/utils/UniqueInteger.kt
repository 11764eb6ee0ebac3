/*
 * Atomic counter where every read of int or string takes the next value, starting at 11.
 */
package com.caltarex.common.utils

import java.util.concurrent.atomic.AtomicInteger

object UniqueInteger {

    private val uniqueCounter = AtomicInteger(10)

    val int: Int
        get() = uniqueCounter.incrementAndGet()

    val string: String
        get() = uniqueCounter.incrementAndGet().toString()
}
