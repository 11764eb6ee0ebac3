/*
 * Interface exposing network status as an RxJava Observable of Booleans.
 */
package com.caltarex.di

import io.reactivex.Observable

interface NetworkStatusObservableProvider {
    fun provideNetworkStatusObservable(): Observable<Boolean>
}
