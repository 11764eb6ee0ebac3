/*
 * Exposes the state of a news settings screen as observable streams: the current feed country
 * name, whether the hide-ads block shows, the news provider label, and one-shot navigation
 * actions. Values are pushed at construction and refreshed from two sources: the shared
 * feed-country relay, and a preferences listener that reacts to premium-related keys and to the
 * provider label key. Both subscriptions are released in onCleared.
 */
package com.caltarex.newssettings.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.loggers.implmentation.NoAdsPurchaseScreenLogger
import com.caltarex.news.utils.NewsPreferences
import com.caltarex.newssettings.provider.FeedCountryChangedSubjectProvider
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class NewsSettingsViewModel(
    private val feedCountriesProvider: FeedCountriesProvider,
    private val preferences: AlohaBrowserPreferences,
    private val isBillingAvailable: Boolean,
    private val noAdsPurchaseScreenLogger: NoAdsPurchaseScreenLogger?,
    private val newsPreferences: NewsPreferences,
    private val premiumInfoProvider: PremiumInfoProvider,
    feedCountryChangedSubjectProvider: FeedCountryChangedSubjectProvider
) : ViewModel(), SharedPreferences.OnSharedPreferenceChangeListener {

    private val disposables = CompositeDisposable()

    private val currentFeedCountryName: BehaviorSubject<String> = BehaviorSubject.create()
    private val hideAdsBlockVisibility: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private val newsSettingsActions: PublishSubject<NewsSettingsAction> = PublishSubject.create()

    /**
     * Seeded with the label read at construction, so subscribers get a value before any preference
     * change.
     */
    private val newsProviderLabel: BehaviorRelay<String> =
        BehaviorRelay.createDefault<String>(newsPreferences.getNewsProviderLabel())

    init {
        updateFeedCountryName()
        updateHideAdsVisibility()
        // Each country change emitted on the shared relay, such as one made from the country
        // selector, re-reads the country name.
        disposables.addAll(
            feedCountryChangedSubjectProvider.provideFeedCountryChangedRelay().subscribe { updateFeedCountryName() })
        preferences.addPrefsListener(this)
    }

    fun updateFeedCountryName() {
        currentFeedCountryName.onNext(feedCountriesProvider.getCountryName())
    }

    fun updateHideAdsVisibility() {
        // Shown only when ads are not already disabled and billing exists; for example, billing
        // available and ads not disabled gives true.
        val isHideAdsBlockVisible = !premiumInfoProvider.isAdsDisabled && isBillingAvailable
        hideAdsBlockVisibility.onNext(isHideAdsBlockVisible)
    }

    fun getCurrentFeedCountryNameObservable(): Observable<String> = currentFeedCountryName

    fun getHideAdsBlockVisibilityObservable(): Observable<Boolean> = hideAdsBlockVisibility

    fun getNewsProviderLabelObservable(): Observable<String> = newsProviderLabel

    fun getNewsSettingsActionObservable(): Observable<NewsSettingsAction> = newsSettingsActions

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        preferences.removePrefsListener(this)
    }

    fun onHideAdsClicked() {
        // Without billing the click does nothing, which matches the block being hidden in that
        // case.
        if (!isBillingAvailable) {
            return
        }
        noAdsPurchaseScreenLogger?.sendNoAdsScreenOpenFromSettingsEvent()
        // Actions go through a PublishSubject, so only subscribers present at this moment receive
        // them; nothing is replayed.
        newsSettingsActions.onNext(NewsSettingsAction.ShowNoAdsInAppsScreen)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Premium keys are checked first; the label key is matched by its literal name, and any
        // other key is ignored.
        if (premiumInfoProvider.isPremiumRelatedPefsKey(key)) {
            updateHideAdsVisibility()
        } else if (key == "latestNewsProviderLabel") {
            newsProviderLabel.accept(newsPreferences.getNewsProviderLabel())
        }
    }

    fun onSpeedDialCountryClicked() {
        newsSettingsActions.onNext(NewsSettingsAction.ShowFeedCountriesSelector)
    }

    sealed class NewsSettingsAction {
        object ShowFeedCountriesSelector : NewsSettingsAction()
        object ShowNoAdsInAppsScreen : NewsSettingsAction()
    }
}
