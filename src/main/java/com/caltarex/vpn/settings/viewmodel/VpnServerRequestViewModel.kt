/*
 * Builds the list of countries a user can ask to have added as VPN locations and reports those
 * requests. loadCountriesList drops the codes already served, puts a header row first and pushes
 * the list on a replaying subject. A click logs the requested code and then signals the screen
 * through a non-replaying subject.
 */
package com.caltarex.vpn.settings.viewmodel

import com.caltarex.common.service.country.CountriesListProvider
import com.caltarex.loggers.implementation.VpnSettingsLogger
import com.caltarex.rendererrecyclerview.ItemModel
import com.caltarex.vpn.settings.requestcountrieslist.data.VpnCountry
import com.caltarex.vpn.settings.requestcountrieslist.data.VpnCountryRequestHeader
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class VpnServerRequestViewModel(
    private val countriesListProvider: CountriesListProvider,
    private val vpnSettingsLogger: VpnSettingsLogger
) {

    private val countriesListSubject = BehaviorSubject.create<List<ItemModel>>()

    private val reportSentSubject = PublishSubject.create<Unit>()

    fun getCountriesListObservable(): Observable<List<ItemModel>> {
        return countriesListSubject
    }

    fun getReportSentObservable(): Observable<Unit> {
        return reportSentSubject
    }

    /**
     * Matches on country code; the header always sits at index 0, so the list has at least one row
     * even when every country is excluded.
     */
    fun loadCountriesList(alreadyAvailable: List<String>) {
        val list = countriesListProvider.getCountriesList()
            .filter { !alreadyAvailable.contains(it.code) }
            .map { VpnCountry(it.code, it.name) }
            .toMutableList<ItemModel>()
            .apply { add(0, VpnCountryRequestHeader) }

        countriesListSubject.onNext(list)
    }

    fun onVpnCountryRequestClicked(vpnCountry: VpnCountry) {
        vpnSettingsLogger.sendVpnCountryRequestedEvent(vpnCountry.countryCode)
        // Subscribers that arrive after this call do not receive the signal.
        reportSentSubject.onNext(Unit)
    }
}
