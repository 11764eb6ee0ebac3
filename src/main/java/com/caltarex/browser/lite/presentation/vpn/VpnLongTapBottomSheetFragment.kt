/*
 * Supplies the base VPN long-tap bottom sheet with premium status, the premium settings helper and
 * the server location view model, all taken from injected fields. It then wires two of the base
 * class's event streams: one forwards buy-subscription requests to the hosting activity, the other
 * closes the sheet and may start the VPN. Injection runs at construction, and the view model is
 * cleared only when the fragment itself is destroyed.
 */
package com.caltarex.browser.lite.presentation.vpn

import android.os.Bundle
import android.view.View
import com.caltarex.browser.lite.R
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.extensions.addTo
import com.caltarex.common.settings.premium.PremiumSettingsHelper
import com.caltarex.extensions.gone
import com.caltarex.vpn.settings.ui.BaseVpnLongTapBottomSheetFragment
import com.caltarex.vpn.settings.viewmodel.VpnServerLocationViewModel
import com.caltarex.vpncore.VpnManager
import com.ioc.Ioc
import javax.inject.Inject

class VpnLongTapBottomSheetFragment : BaseVpnLongTapBottomSheetFragment() {
    @Inject
    lateinit var premiumInfoProvider: PremiumInfoProvider

    @Inject
    lateinit var vpnManager: VpnManager

    @Inject
    lateinit var injectPremiumSettingsHelper: PremiumSettingsHelper

    @Inject
    lateinit var injectVpnServerLocationViewModel: VpnServerLocationViewModel

    init {
        // Fills every @Inject field when the fragment is constructed; reading any lateinit field
        // before this point throws.
        Ioc.inject(this)
    }

    override fun isPremiumUser(): Boolean {
        return premiumInfoProvider.isPremiumActive()
    }

    override fun getPremiumSettingsHelper(): PremiumSettingsHelper {
        return injectPremiumSettingsHelper
    }

    override fun getVpnServerLocationViewModel(): VpnServerLocationViewModel {
        return injectVpnServerLocationViewModel
    }

    override fun onClick(v: View?) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.findViewById<View>(R.id.open_vpn_settings).gone()
        // Both subscriptions are added to the inherited disposable. If the host activity does not
        // implement VpnLongTapBottomSheetFragmentDelegate, the buy-subscription event is silently
        // dropped.
        showBuySubscriptionScreenSubject.subscribe {
            (activity as? VpnLongTapBottomSheetFragmentDelegate)?.onPremiumVpnServerClicked()
        }.addTo(disposable)

        // Choosing a country closes the sheet and starts the VPN only when it is off, so an active
        // connection is never toggled off by a selection; one that the selection stopped is
        // restarted by the manager.
        countrySelectedSubject.subscribe {
            dismissAllowingStateLoss()
            if (!vpnManager.isConnected() && !vpnManager.shouldRestartVpnOnDisconnect) {
                vpnManager.toggleVpn("vpnPopup")
            }
        }.addTo(disposable)
    }

    /**
     * Writes the last clicked country into the VPN preferences before toggling. The toggle uses
     * the same guard as a country selection, so an already connected VPN, or one flagged to
     * restart, is left alone.
     */
    fun tryConnectToLastClickedVpnCountry() {
        getVpnServerLocationViewModel().updateVpnPreferencesWithLastClickedVpnCountry()
        if (!vpnManager.isConnected() && !vpnManager.shouldRestartVpnOnDisconnect) {
            vpnManager.toggleVpn("vpnPopup")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The injected view model is cleared when the fragment is destroyed, not when its view is,
        // so it outlives view recreation.
        injectVpnServerLocationViewModel.onCleared()
    }
}
