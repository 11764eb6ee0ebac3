package com.caltarex.browser.lite.presentation.vpn

import android.os.Bundle
import com.caltarex.common.settings.premium.PremiumSettingsHelper
import com.caltarex.di.StringProvider
import com.caltarex.loggers.implementation.VpnSettingsLogger
import com.caltarex.vpn.settings.AbstractVpnSettingsFragment
import com.caltarex.vpn.settings.BuySubscriptionScreenStarter
import com.caltarex.vpn.settings.viewmodel.VpnServerLocationViewModel
import com.caltarex.vpn.settings.viewmodel.VpnServerRequestViewModel
import com.caltarex.vpn.settings.viewmodel.VpnSettingsViewModel
import com.caltarex.vpncore.VpnManager
import com.ioc.Ioc
import javax.inject.Inject

/**
 * Hosts the VPN settings screens and hands them their dependencies; the subscription screen is the
 * one premium VPN servers lead to.
 */
internal class LiteVpnSettingsFragment : AbstractVpnSettingsFragment() {
    @Inject override lateinit var stringProvider: StringProvider
    @Inject override lateinit var vpnManager: VpnManager
    @Inject override lateinit var vpnSettingsLogger: VpnSettingsLogger
    @Inject override lateinit var settingsViewModel: VpnSettingsViewModel
    @Inject override lateinit var vpnServerRequestViewModel: VpnServerRequestViewModel
    @Inject override lateinit var vpnServerLocationViewModel: VpnServerLocationViewModel
    @Inject override lateinit var premiumSettingsHelper: PremiumSettingsHelper

    override val buySubscriptionScreenStarter: BuySubscriptionScreenStarter
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Ioc.inject(this)
    }

    override fun showBuySubscriptionScreen(triggerName: String) {
        (activity as? VpnLongTapBottomSheetFragmentDelegate)?.onPremiumVpnServerClicked()
    }
}
