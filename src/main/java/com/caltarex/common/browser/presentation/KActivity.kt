package com.caltarex.common.browser.presentation

import androidx.appcompat.app.AppCompatActivity
import com.caltarex.common.utils.UI
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Activity acting as a CoroutineScope on the UI dispatcher; every coroutine launched from it
 * shares one Job that onDestroy cancels, so the work stops with the activity.
 */
open class KActivity : AppCompatActivity(), CoroutineScope {

    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = UI + job

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

}
