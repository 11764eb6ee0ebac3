/*
 * A process-wide singleton holding one PublishRelay.
 */
package com.caltarex.newssettings.provider

import com.jakewharton.rxrelay2.PublishRelay

object FeedCountryChangedSubjectProviderImpl : FeedCountryChangedSubjectProvider {

    /**
     * Created once, so every caller of the accessor shares this relay and its subscribers.
     */
    private val feedCountryChangedRelay = PublishRelay.create<Unit>()

    override fun provideFeedCountryChangedRelay(): PublishRelay<Unit> = feedCountryChangedRelay
}
