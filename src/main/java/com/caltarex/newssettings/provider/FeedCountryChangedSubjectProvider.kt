/*
 * Declares one accessor for a relay carrying payload-free Unit notifications.
 */
package com.caltarex.newssettings.provider

import com.jakewharton.rxrelay2.PublishRelay

interface FeedCountryChangedSubjectProvider {
    fun provideFeedCountryChangedRelay(): PublishRelay<Unit>
}
