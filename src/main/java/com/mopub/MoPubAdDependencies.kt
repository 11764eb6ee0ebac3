/*
 * Keeps shared dependencies of the MoPub ad code in a singleton object whose lateinit properties
 * are assigned from outside, so every reader sees the same instances.
 */
package com.mopub

import com.caltarex.ads.provider.RevContentOnClickListenerImpl
import com.caltarex.ads.provider.TaboolaRecommendationsProvider
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.revcontent.service.RevContentService

/**
 * Reading any property before it is assigned throws UninitializedPropertyAccessException.
 */
object MoPubAdDependencies {
    lateinit var preferences: AlohaBrowserPreferences
    lateinit var buildConfigInfoProvider: BuildConfigInfoProvider
    lateinit var premiumInfoProvider: PremiumInfoProvider
    lateinit var taboolaRecommendationsProvider: TaboolaRecommendationsProvider
    lateinit var revContentService: RevContentService
    lateinit var revContentOnClickListenerImpl: RevContentOnClickListenerImpl
    lateinit var moPubAdClickLogger: MoPubAdClickLogger
}
