/*
 * Runs a named background thread with its own Android message loop so work can be posted to it, at
 * once or after a delay. The constructor starts the thread immediately; run prepares the looper,
 * creates the handler and only then opens the latch that the handler getter and postRunnable wait
 * on, so a post made right after construction blocks briefly instead of finding no handler.
 */
package com.caltarex.common.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch

class DispatchQueue(threadName: String) : Thread() {

    // Blocks until the looper thread has created its handler
    @Volatile
    var handler: Handler? = null
        get() {
            try {
                handlerReadyLatch.await()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return field
        }

    private var looper: Looper? = null
    private val handlerReadyLatch = CountDownLatch(1)

    init {
        name = threadName
        start()
    }

    @JvmOverloads
    fun postRunnable(runnable: Runnable, delay: Long = 0L) {
        try {
            handlerReadyLatch.await()
            if (delay <= 0) {
                handler?.post(runnable)
            } else {
                handler?.postDelayed(runnable, delay)
            }
        } catch (e: Exception) {
            // do nothing
        }
    }

    override fun run() {
        Looper.prepare()
        val aLooper = looper
        handler = if (aLooper != null) {
            Handler(aLooper)
        } else {
            Handler()
        }
        // The countdown must come before Looper.loop, which does not return while the loop runs,
        // or waiters would never be released.
        handlerReadyLatch.countDown()
        Looper.loop()
    }
}
