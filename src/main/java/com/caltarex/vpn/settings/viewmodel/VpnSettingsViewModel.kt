/*
 * Supplies the VPN settings screen with the name of the selected server and the premium-gated
 * toggles. The name is recomputed from preferences on each read. It is pushed through a replaying
 * subject once at construction and again each time the selectedVpnConfig key changes, and
 * onCleared detaches that listener.
 */
package com.caltarex.vpn.settings.viewmodel

import android.content.SharedPreferences
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.service.country.CountriesListProvider
import com.caltarex.common.utils.Preferences
import com.caltarex.di.StringProvider
import com.caltarex.vpn.settings.repository.getVisibleServerName
import com.caltarex.vpncore.util.preferences.VpnPreferences
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class VpnSettingsViewModel(
    private val vpnPreferences: VpnPreferences,
    private val preferences: Preferences,
    private val premiumInfoProvider: PremiumInfoProvider,
    private val countriesListProvider: CountriesListProvider,
    private val stringProvider: StringProvider
) : SharedPreferences.OnSharedPreferenceChangeListener {

    val visibleServerName: String
        get() = getVisibleServerName(vpnPreferences, stringProvider, countriesListProvider)
    /**
     * Caches the last name so a new subscriber gets it at once.
     */
    private val visibleServerNameSubject = BehaviorSubject.create<String>()

    init {
        preferences.addPrefsListener(this)
        updateVisibleServerName()
    }

    private fun updateVisibleServerName() {
        visibleServerNameSubject.onNext(visibleServerName)
    }

    fun getVpnServerNameObservable(): Observable<String> {
        return visibleServerNameSubject
    }

    fun isPremiumActive(): Boolean {
        return premiumInfoProvider.isPremiumActive()
    }

    /**
     * Reports false without an active premium subscription even when the stored flag is true; the
     * setter stores the raw flag, so the stored value shows again once premium is active.
     */
    fun isVpnAutoStartEnabled(): Boolean {
        return vpnPreferences.isVpnAutoStartEnabled && isPremiumActive()
    }

    fun setVpnAutoStartEnabled(value: Boolean) {
        vpnPreferences.isVpnAutoStartEnabled = value
    }

    /**
     * Gated on premium in the same way as auto start.
     */
    fun isVpnPhoneWideEnabled(): Boolean {
        return vpnPreferences.isVpnPhoneWideEnabled && isPremiumActive()
    }

    fun setVpnPhoneWideEnabled(value: Boolean) {
        vpnPreferences.isVpnPhoneWideEnabled = value
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "selectedVpnConfig") {
            updateVisibleServerName()
        }
    }

    fun onCleared() {
        preferences.removePrefsListener(this)
    }

    enum class VpnButtonState {
        CONNECT,
        CONNECTING,
        DISCONNECT
    }
}
