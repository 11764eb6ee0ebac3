/*
 * Builds the list of feed countries for a selection screen and records the user's choice.
 * loadCountries runs once at construction, appends a "none" entry to the provider's list and
 * publishes it on a replaying subject, so a view that subscribes later still gets the latest list.
 * Picking a different country logs the change, stores the new code in the news settings, fires the
 * shared feed-country relay and then a one-shot selection event.
 */
package com.caltarex.newssettings.viewmodel

import com.caltarex.common.utils.KViewModel
import com.caltarex.news.provider.NewsSettings
import com.caltarex.newssettings.data.FeedCountry
import com.caltarex.newssettings.logging.FeedCountryViewLogger
import com.caltarex.newssettings.provider.FeedCountryChangedSubjectProvider
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedCountriesViewModel(
    private val feedCountryViewLogger: FeedCountryViewLogger,
    private val speedDialSettings: NewsSettings,
    private val countryProvider: FeedCountriesProvider,
    private val feedCountryChangedSubjectProvider: FeedCountryChangedSubjectProvider
) : KViewModel() {

    companion object {
        const val SPEED_DIAL_COUNTRY_NONE = "none"
        const val SPEED_DIAL_COUNTRY_NONE_NAME = "None"
    }

    private val countriesSubject: BehaviorSubject<List<FeedCountry>> = BehaviorSubject.create()
    private val countrySelectedSubject: PublishSubject<Unit> = PublishSubject.create()


    init {
        loadCountries()
    }

    fun loadCountries(): Job = launch {
        // The appended "none" entry is marked selected only when the stored code is exactly
        // "none"; the selection state of the other entries comes from the provider.
        val countries = countryProvider.getCountriesList() + FeedCountry(SPEED_DIAL_COUNTRY_NONE, SPEED_DIAL_COUNTRY_NONE_NAME)
            .apply { isSelected = speedDialSettings.newsCountryCode == SPEED_DIAL_COUNTRY_NONE }
        withContext(ui) { countriesSubject.onNext(countries) }
    }

    fun getCountriesListObservable(): Observable<List<FeedCountry>> = countriesSubject

    fun getCountrySelectedObservable(): Observable<Unit> = countrySelectedSubject

    fun onCountrySelected(country: FeedCountry) {
        // Re-picking the current country returns early, so nothing is logged, stored or emitted.
        if (country.code == speedDialSettings.newsCountryCode) {
            return
        }
        // Logged before the store below so that "from" still holds the previous code.
        feedCountryViewLogger.sendSpeedDialFeedCountryChangedEvent(
                arrayOf("from", "to"),
                arrayOf(speedDialSettings.newsCountryCode, "${country.name}(${country.code})")
        )

        speedDialSettings.newsCountryCode = country.code
        feedCountryChangedSubjectProvider.provideFeedCountryChangedRelay().accept(Unit)
        countrySelectedSubject.onNext(Unit)
    }

    fun onViewShown() {
        feedCountryViewLogger.sendFeedCountryPageViewEvent()
    }
}
