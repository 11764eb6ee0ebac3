/*
 * Initializes the MoPub SDK unless ads are disabled for premium, and reports readiness through an
 * observable. initMoPubSdk stores the ad collaborators in the shared MoPubAdDependencies holder,
 * then starts the SDK with the news placement's ad unit. When the SDK reports completion, the
 * consent status is applied again from preferences and true is emitted. Subscribers see false
 * until then, and keep seeing false if ads are disabled.
 */
package com.caltarex

import android.content.Context
import com.caltarex.ads.provider.RevContentOnClickListenerImpl
import com.caltarex.ads.provider.TaboolaRecommendationsProvider
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.revcontent.service.RevContentService
import com.ioc.Dependency
import com.mopub.MoPubAdClickLogger
import com.mopub.MoPubAdDependencies
import com.mopub.MoPubAdUnitIdProvider
import com.mopub.getAdUnitId
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Singleton

@Dependency
@Singleton
class MoPubSdkInitializer(private val moPubConsentManager: MoPubConsentManager,
                          private val premiumInfoProvider: PremiumInfoProvider) {

    /**
     * Starts at false so a subscriber gets the current state at once, even if it subscribes after
     * initialization finished.
     */
    private val sdkInitializedSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    /**
     * Exposed only as an Observable, so callers can read the state but cannot push values.
     */
    val mopubSdkInitializedObservable: Observable<Boolean> = sdkInitializedSubject

    fun initMoPubSdk(applicationContext: Context,
                     preferences: AlohaBrowserPreferences,
                     moPubAdUnitIdProvider: MoPubAdUnitIdProvider,
                     taboolaRecommendationsProvider: TaboolaRecommendationsProvider,
                     revContentService: RevContentService,
                     revContentOnClickListenerImpl: RevContentOnClickListenerImpl,
                     moPubAdClickLogger: MoPubAdClickLogger,
                     buildConfigInfoProvider: BuildConfigInfoProvider) {

        // Returning here stores no dependencies and never starts the SDK, so the observable stays
        // at false.
        if (premiumInfoProvider.isAdsDisabled) {
            return
        }

        // These are set before initializeSdk is called, so they are in place by the time the
        // completion listener runs.
        MoPubAdDependencies.preferences = preferences
        MoPubAdDependencies.taboolaRecommendationsProvider = taboolaRecommendationsProvider
        MoPubAdDependencies.revContentService = revContentService
        MoPubAdDependencies.revContentOnClickListenerImpl = revContentOnClickListenerImpl
        MoPubAdDependencies.moPubAdClickLogger = moPubAdClickLogger
        MoPubAdDependencies.buildConfigInfoProvider = buildConfigInfoProvider
        MoPubAdDependencies.premiumInfoProvider = premiumInfoProvider

        // The news placement's ad unit is the one passed to the SDK configuration.
        val newsesAdUnitCode = MoPubAdUnitIdProvider.AdPlacement.NEWS.getAdUnitId(moPubAdUnitIdProvider)
        val sdkConfiguration = SdkConfiguration.Builder(newsesAdUnitCode)
                .withLegitimateInterestAllowed(false)
                .build()

        MoPub.initializeSdk(applicationContext, sdkConfiguration, object : SdkInitializationListener {
            override fun onInitializationFinished() {
                // Consent is applied after the SDK finishes, replacing any status it set
                // internally, and before emitting true, so subscribers only see ready once consent
                // matches the preferences.
                moPubConsentManager.invalidateGdprConsentStatus(preferences)
                sdkInitializedSubject.onNext(true)
            }
        })
    }
}
