/*
 * Supplies the app's shared threading helpers: RxJava schedulers backed by one fixed two-thread
 * pool, main-thread posting through a single Handler on the main Looper, a lazily created
 * DispatchQueue for ffmpeg work, and short aliases for the coroutine dispatchers.
 */
package com.caltarex.common.utils

import android.os.Handler
import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BroadcastChannel

/**
 * Uses the same pool as ioScheduler, so computation and I/O tasks compete for the same two
 * threads.
 */
fun computationScheduler(): Scheduler = Schedulers.from(ioSchedulerPool)

fun ioScheduler(): Scheduler = Schedulers.from(ioSchedulerPool)

fun uiScheduler(): Scheduler = AndroidSchedulers.mainThread()

private val mainHandler = Handler(Looper.getMainLooper())
val uiHandler get() = mainHandler

fun delayed(mills: Long, runnable: Runnable) {
	mainHandler.postDelayed(runnable, mills)
}

fun runOnUiThread(action: Runnable) {
	// On the main thread the action runs at once; from any other thread it is queued and runs
	// later.
	if (Looper.getMainLooper() == Looper.myLooper()) {
		action.run()
	} else {
		mainHandler.post(action)
	}
}

/**
 * Returns the Handler's result, which is false when the runnable could not be queued.
 */
fun runOnUiThreadDelayed(delay: Long, action: Runnable): Boolean {
	return mainHandler.postDelayed(action, delay)
}

suspend fun <T> BroadcastChannel<T>.subscribe(block: (T) -> Unit) {
	val subscription = this.openSubscription()
	try {
		for (e in subscription) {
			block(e)
		}
	} finally {
		// Cancelling in finally releases the subscription even when block throws or the coroutine
		// is cancelled.
		subscription.cancel()
	}
}

/**
 * The queue is created on the first read of ffmpegThread, and default lazy is synchronized, so
 * only one is ever made.
 */
private val ffmpegThreadLazy: Lazy<DispatchQueue> = lazy { DispatchQueue("AlohaFfmpegThread") }

val ffmpegThread get() = ffmpegThreadLazy.value

fun runOnFfmpegThread(action: Runnable) {
	ffmpegThread.postRunnable(action)
}

/**
 * Core and maximum are both 2 and the queue is unbounded, so extra tasks wait instead of adding
 * threads.
 */
private val ioSchedulerPool = ThreadPoolExecutor(
	2, 2, 60L, TimeUnit.MILLISECONDS, LinkedBlockingQueue()
)
val picassoThreadPool = ThreadPoolExecutor(
	2, 2, 60L, TimeUnit.MILLISECONDS, LinkedBlockingQueue()
)

val BG get() = Dispatchers.Default
val IO get() = Dispatchers.IO
val UI: CoroutineDispatcher get() = Dispatchers.Main
val ui get() = UI

/**
 * Function forms of UI, IO and imagePool; their JVM names differ from the properties' getters.
 */
@JvmName("uiDispatcher")
fun getUI() = UI

@JvmName("ioDispatcher")
fun getIO() = IO

fun getImagePool() = imagePool
