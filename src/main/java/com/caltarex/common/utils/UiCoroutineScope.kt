/*
 * Coroutine scope with an added clearScope operation for implementers to define.
 */
package com.caltarex.common.utils

import kotlinx.coroutines.CoroutineScope

interface UiCoroutineScope: CoroutineScope {
    fun clearScope()
}
