/*
 * Installs a process-wide uncaught exception handler that drops exceptions that have a stack trace
 * and whose message contains "Results have already been set", and passes every other exception to
 * the handler that was the default before it, rethrowing when there was none. Calling enable puts
 * it in place and wraps whichever default handler exists at that moment.
 */
package com.caltarex.common.utils

class ExceptionHandler(private val previousHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        if (isResultsAlreadySetError(e)) {
            return
        } else if (previousHandler != null) {
            previousHandler.uncaughtException(t, e)
        } else {
            // We don't know how to handle this exception and can't ignore it.
            throw e
        }
    }

    private fun isResultsAlreadySetError(e: Throwable): Boolean {
        val stackTrace = e.stackTrace
        if (stackTrace == null || stackTrace.isEmpty()) {
            return false
        } else {
            return e.message?.contains("Results have already been set") == true
        }
    }

    companion object {

        fun enable() {
            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler(previousHandler))
        }
    }
}
