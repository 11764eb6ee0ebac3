package com.caltarex.browser.lite.utils.rx

import com.caltarex.browser.lite.utils.RemoteLoggerProvider
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

// Default error handler: reports the error to the remote logger
val onErrorStub: Consumer<Throwable> = Consumer { RemoteLoggerProvider.remoteLogger.log(it) }

/**
 * Skips the dispose call when it is already disposed, so calling this repeatedly is harmless.
 */
fun Disposable.safeUnsubscribe() {
    if (!isDisposed) {
        dispose()
    }
}
