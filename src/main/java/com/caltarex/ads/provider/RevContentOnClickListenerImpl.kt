/*
 * Turns click callbacks into a hot stream, where each ad passed to onRevContentAdClicked is
 * emitted to the current subscribers of the returned observable. Clicks made before a subscription
 * are not replayed.
 */
package com.caltarex.ads.provider

import com.caltarex.revcontent.RevContentClickListener
import com.caltarex.revcontent.data.RevContentNativeAd
import com.ioc.Dependency
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Singleton

@Dependency
@Singleton
class RevContentOnClickListenerImpl : RevContentClickListener {

    private val adClickedSubject = PublishSubject.create<RevContentNativeAd>()

    fun getRevContentAdClickedObservable(): Observable<RevContentNativeAd> {
        return adClickedSubject
    }

    override fun onRevContentAdClicked(revContentNativeAd: RevContentNativeAd) {
        adClickedSubject.onNext(revContentNativeAd)
    }
}
