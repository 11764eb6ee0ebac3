/*
 * Loads VPN servers in the background, turns them into list rows, and tracks which country is
 * selected so the screen can mark it. loadVpnServers runs once from init, stores a default free
 * server config and pushes the rows into itemModelsRelay. The selected country code reaches
 * selectedCountryCodeRelay only through the preference listener. The init subscription combines
 * the two relays and emits the matching VpnCountry row on selectedVpnServerRelay. A click either
 * writes the selection to VpnPreferences or, for a premium row without an active subscription,
 * asks the screen to show the purchase screen, and onCleared must be called to detach the listener
 * and the subscription.
 */
package com.caltarex.vpn.settings.viewmodel

import android.content.SharedPreferences
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.service.country.CountriesListProvider
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.Preferences
import com.caltarex.di.StringProvider
import com.caltarex.rendererrecyclerview.ItemModel
import com.caltarex.vpn.settings.countrieslist.VpnCountryType
import com.caltarex.vpn.settings.countrieslist.data.VpnCountry
import com.caltarex.vpn.settings.countrieslist.data.toPrefsString
import com.caltarex.vpn.settings.repository.VpnServersToItemModelsTransformer
import com.caltarex.vpn.settings.repository.mapVpnServers
import com.caltarex.vpncore.repository.VpnServersRetriever
import com.caltarex.vpncore.util.preferences.VpnPreferences
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VpnServerLocationViewModel(
    private val vpnServersRetriever: VpnServersRetriever,
    private val stringProvider: StringProvider,
    private val countriesListProvider: CountriesListProvider,
    private val preferences: Preferences,
    private val vpnPreferences: VpnPreferences,
    private val premiumInfoProvider: PremiumInfoProvider
) : SharedPreferences.OnSharedPreferenceChangeListener {

    private val itemModelsTransformer = VpnServersToItemModelsTransformer(stringProvider)
    private val disposables = CompositeDisposable()

    /**
     * Replays the latest row list to late subscribers and stays empty until the first load
     * finishes.
     */
    private val itemModelsRelay = BehaviorRelay.create<List<ItemModel>>()
    private val selectedVpnServerRelay = BehaviorRelay.create<VpnCountry>()
    private val showBuySubscriptionScreenSubject = PublishSubject.create<String>()

    /**
     * Holds the most recent click, free ones included, so
     * updateVpnPreferencesWithLastClickedVpnCountry can apply it later.
     */
    private var lastClickedVpnCountry: VpnCountry? = null

    private val selectedCountryCodeRelay = BehaviorRelay.create<String>()

    val selectedCountryCode: String
        get() = vpnPreferences.selectedVpnConfig.split(":").firstOrNull().orEmpty()

    init {
        // combineLatest emits only after both relays hold a value, and the code relay is fed only
        // from onSharedPreferenceChanged; when no row matches the current code, nothing is
        // emitted.
        disposables.add(
            Observable.combineLatest(itemModelsRelay, selectedCountryCodeRelay, ItemsAndCodeToPairFunction)
                .subscribe { (itemModels, currentCountryCode) ->
                    itemModels.firstOrNull { it is VpnCountry && it.countryCode == currentCountryCode }?.let {
                        selectedVpnServerRelay.accept(it as VpnCountry)
                    }
                }
        )

        preferences.addPrefsListener(this)
        loadVpnServers()
    }

    private fun loadVpnServers() {
        // Launched in GlobalScope, so onCleared does not cancel it and it can still publish rows
        // after the view model is cleared.
        GlobalScope.launch(IO) {
            val mappedVpnServers = try {
                mapVpnServers(vpnServersRetriever.getVpnServers(), stringProvider, countriesListProvider)
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the list is empty, so defaultVpnConfig keeps its old value and the
                // rows come from an empty server list.
                emptyList()
            }

            // The first FREE server in retrieval order becomes the default and is stored as
            // code:ip.
            val defaultVpnCountry = mappedVpnServers.firstOrNull { freeVpn -> freeVpn.vpnType == VpnCountryType.FREE }
            if (defaultVpnCountry != null) {
                vpnPreferences.defaultVpnConfig = "${defaultVpnCountry.countryCode}:${defaultVpnCountry.ip}"
            }

            val itemModels = itemModelsTransformer.transformToItemModelsList(
                vpnServers = mappedVpnServers,
                selectedItemCountryCode = selectedCountryCode,
                isPremiumUser = premiumInfoProvider.isPremiumActive()
            )

            itemModelsRelay.accept(itemModels)
        }
    }

    /**
     * Keeps only the codes of VpnCountry rows and skips other item models; the result is empty
     * before the first load.
     */
    fun getListOfAvailableCountries() = itemModelsRelay.value
        ?.asSequence()
        ?.filter { it is VpnCountry }
        ?.map { (it as VpnCountry).countryCode }
        ?.toList()
        .orEmpty()

    fun getSelectedVpnServerObservable(): Observable<VpnCountry> {
        return selectedVpnServerRelay.observeOn(AndroidSchedulers.mainThread())
    }

    fun getShowBuySubscriptionScreenObservableObservable(): Observable<String> {
        return showBuySubscriptionScreenSubject.observeOn(AndroidSchedulers.mainThread())
    }

    fun getVpnCountriesListContentObservable(): Observable<List<ItemModel>> {
        return itemModelsRelay.observeOn(AndroidSchedulers.mainThread())
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "selectedVpnConfig") {
            selectedCountryCodeRelay.accept(selectedCountryCode)
        }
    }

    fun onVpnServerClicked(vpnCountry: VpnCountry) {
        lastClickedVpnCountry = vpnCountry

        // A premium row without an active subscription only emits on the purchase subject, while
        // any other row is written straight to preferences.
        return if (vpnCountry.vpnType == VpnCountryType.PREMIUM && !premiumInfoProvider.isPremiumActive()) {
            showBuySubscriptionScreenSubject.onNext("VPN premium server country")
        } else {
            vpnPreferences.selectedVpnConfig = vpnCountry.toPrefsString()
        }
    }

    fun updateVpnPreferencesWithLastClickedVpnCountry() {
        // Writes the remembered click and then clears it; does nothing when no click is held.
        lastClickedVpnCountry?.let {
            vpnPreferences.selectedVpnConfig = it.toPrefsString()
            lastClickedVpnCountry = null
        }
    }

    /**
     * Must be called when the owner is destroyed; otherwise preferences keep a reference to this
     * view model and it keeps reacting.
     */
    fun onCleared() {
        preferences.removePrefsListener(this)
        disposables.clear()
    }

    /**
     * Pairs the latest rows with the latest code so the init subscription can destructure them.
     */
    private object ItemsAndCodeToPairFunction : BiFunction<List<ItemModel>, String, Pair<List<ItemModel>, String>> {
        override fun apply(first: List<ItemModel>, second: String): Pair<List<ItemModel>, String> {
            return first to second
        }
    }
}
