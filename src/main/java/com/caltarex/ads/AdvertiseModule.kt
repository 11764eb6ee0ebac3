/*
 * Declares dependency bindings for the ads layer, each mapping a type to the instance passed in;
 * three are marked @Singleton, while bottomAdHolderFactory is not.
 */
package com.caltarex.ads

import com.caltarex.MoPubSdkInitializer
import com.caltarex.ads.provider.BottomAdHolderFactory
import com.caltarex.revcontent.service.RevContentService
import com.ioc.Dependency
import com.mopub.MoPubAdClickLogger
import com.mopub.MoPubAdClickLoggerImpl
import javax.inject.Singleton

interface AdvertiseModule {

    @Dependency
    @Singleton
    fun provideRevContentService(revContentService: RevContentService): RevContentService

    @Dependency
    @Singleton
    fun provideMoPubAdClickLogger(moPubAdClickLogger: MoPubAdClickLoggerImpl): MoPubAdClickLogger

    /**
     * A single initializer means every subscriber shares one sdk-initialized subject.
     */
    @Dependency
    @Singleton
    fun provideMoPubSdkInitializer(moPubSdkInitializer: MoPubSdkInitializer): MoPubSdkInitializer

    @Dependency
    fun bottomAdHolderFactory(factory: BottomAdHolderFactory): BottomAdHolderFactory
}
