/*
 * Builds a MoPubNativeAdModel for an ad unit id. It passes in the injected context provider,
 * preferences, incognito settings, SDK initializer, click listener and country settings, along
 * with an ad label taken from the string provider.
 */
package com.caltarex.news.provider

import com.caltarex.MoPubSdkInitializer
import com.caltarex.ads.provider.RevContentOnClickListenerImpl
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.CountrySettingsProvider
import com.caltarex.di.StringProvider
import com.caltarex.news.data.model.advertise.MoPubNativeAdModel
import com.caltarex.rendererrecyclerview.ItemModel

class MoPubAdModelFactoryImpl(
    private val stringProvider: StringProvider,
    private val contextProvider: ApplicationContextProvider,
    private val incognitoSettings: IncognitoSettings,
    private val moPubSdkInitializer: MoPubSdkInitializer,
    private val revContentOnClickListenerImpl: RevContentOnClickListenerImpl,
    private val preferences: AlohaBrowserPreferences,
    private val countrySettingsProvider: CountrySettingsProvider
) : MoPubAdModelFactory {

    /**
     * Makes a new model and reads the label again on each call; nothing is cached between calls.
     */
    override fun creteMoPubAdModel(adUnitId: String): ItemModel {
        return MoPubNativeAdModel(
            adUnitId,
            contextProvider,
            preferences,
            stringProvider.getAdLabel(),
            incognitoSettings,
            moPubSdkInitializer,
            revContentOnClickListenerImpl,
            countrySettingsProvider
        )
    }
}
