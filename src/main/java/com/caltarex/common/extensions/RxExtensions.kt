/*
 * RxJava helpers: a shared main-thread scheduler, a way to register a Disposable with a
 * CompositeDisposable, and a side-effect hook on every signal.
 */
package com.caltarex.common.extensions

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

val rxMainThread: Scheduler = AndroidSchedulers.mainThread()

fun Disposable.addTo(disposable: CompositeDisposable?): Disposable {
    // A null container leaves the subscription untracked, but it is still returned so calls can
    // chain.
    disposable?.add(this)
    return this
}

fun <T> Observable<T>.logOnEach(logFunction: () -> Unit): Observable<T> {
    // Runs for every onNext, onError and onComplete without seeing the notification.
    return doOnEach { logFunction() }
}
