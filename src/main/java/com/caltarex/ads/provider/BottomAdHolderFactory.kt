/*
 * Builds native bottom ads for web pages and publishes each loaded holder to subscribers. A caller
 * passes an activity context and a listener to requestNewBottomAd, and nothing is built when the
 * premium provider reports that ads are disabled. Otherwise a native holder is created for the
 * web-page-bottom placement and asked to load. The holder handed to the load callback is pushed
 * into the subject that getCurrentBottomAdHolderObservable returns.
 */
package com.caltarex.ads.provider

import android.annotation.SuppressLint
import android.content.Context
import com.caltarex.MoPubSdkInitializer
import com.caltarex.ads.bottomad.MoPubNativeBottomHolder
import com.caltarex.baseads.bottomad.BottomAdHolder
import com.caltarex.baseads.bottomad.BottomAdListener
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.di.CountrySettingsProvider
import com.caltarex.di.StringProvider
import com.ioc.Dependency
import com.mopub.MoPubAdUnitIdProvider
import com.mopub.getAdUnitId
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Singleton

@Dependency
@Singleton
class BottomAdHolderFactory(
        private val preferences: AlohaBrowserPreferences,
        private val incognitoSettings: IncognitoSettings,
        private val stringProvider: StringProvider,
        private val moPubSdkInitializer: MoPubSdkInitializer,
        private val revContentOnClickListenerImpl: RevContentOnClickListenerImpl,
        private val moPubAdUnitIdProvider: MoPubAdUnitIdProvider,
        private val countrySettingsProvider: CountrySettingsProvider,
        private val premiumInfoProvider: PremiumInfoProvider
) {
    /**
     * This is a publish subject, so subscribers receive only holders that load after they
     * subscribe, and earlier ones are not replayed.
     */
    private val adHolderSubject = PublishSubject.create<BottomAdHolder>()
    /**
     * It starts as false, but init sets it to true at once, so any subscriber to this behavior
     * subject sees true as the latest value.
     */
    private val initCompletedSubject = BehaviorSubject.createDefault(false)

    init {
        initCompletedSubject.onNext(true)
    }

    fun getBottomAdHolderFactoryInitCompletedObservable(): Observable<Boolean> {
        return initCompletedSubject
    }

    fun getCurrentBottomAdHolderObservable(): Observable<BottomAdHolder> {
        return adHolderSubject
    }

    @SuppressLint("CheckResult")
    fun requestNewBottomAd(
            activityContext: Context,
            bottomAdListener: BottomAdListener
    ) {
        if (premiumInfoProvider.isAdsDisabled()) {
            return
        }
        val nativeHolder = MoPubNativeBottomHolder(
                activityContext,
                MoPubAdUnitIdProvider.AdPlacement.WEB_PAGE_BOTTOM.getAdUnitId(moPubAdUnitIdProvider),
                bottomAdListener,
                stringProvider.getAdLabel(),
                incognitoSettings,
                moPubSdkInitializer,
                revContentOnClickListenerImpl,
                countrySettingsProvider,
                preferences
        )
        // The value given to the callback is what gets emitted, and if loadAd never calls back,
        // subscribers receive nothing.
        nativeHolder.loadAd {
            adHolderSubject.onNext(it)
        }
    }
}
