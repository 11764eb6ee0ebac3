/*
 * Bundles the settings, string and billing helpers, the click, swipe and load callbacks, and the
 * theme and network Boolean subjects that news list code needs, so they travel as one constructor
 * argument.
 */
package com.caltarex.news.list

import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.common.utils.billing.BillingAvailabilityChecker
import com.caltarex.di.StringProvider
import com.caltarex.news.NewsLoadListener
import com.caltarex.news.NewsOnClickListener
import io.reactivex.subjects.Subject

class NewsRecyclerViewDependencies(
    val incognitoSettings: IncognitoSettings,
    val stringProvider: StringProvider,
    val billingAvailabilityChecker: BillingAvailabilityChecker,
    val newsOnClickListener: NewsOnClickListener,
    val carouselSwipeListener: () -> Unit,
    val removeAdsClickListener: () -> Unit,
    val newsLoadListener: NewsLoadListener,
    val themeChangeSubject: Subject<Boolean>,
    val networkChangeSubject: Subject<Boolean>
)
