package com.caltarex.browser.lite.di

import com.caltarex.browser.lite.presentation.main.receiver.networkChangeSubject
import com.caltarex.di.NetworkStatusObservableProvider
import com.ioc.Dependency
import io.reactivex.Observable

/**
 * Connectivity changes as NetworkReceiver reports them.
 */
@Dependency
fun getNetworkStatusObservableProvider(): NetworkStatusObservableProvider = object : NetworkStatusObservableProvider {
    override fun provideNetworkStatusObservable(): Observable<Boolean> = networkChangeSubject
}
