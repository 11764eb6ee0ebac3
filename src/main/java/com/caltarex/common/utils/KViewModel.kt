/*
 * Gives each view model a coroutine scope tied to one Job. Launches default to
 * Dispatchers.Default, the ui and io contexts share that Job, and onCleared cancels it along with
 * every child.
 */
package com.caltarex.common.utils

import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

open class KViewModel : ViewModel(), CoroutineScope {

	override val coroutineContext: CoroutineContext
		get() = BG + job

	val ui get() = UI + job

	val io get() = IO + job

	private val job: CompletableJob = Job()

	override fun onCleared() {
		super.onCleared()
		job.cancel()
	}
}
