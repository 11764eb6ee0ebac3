/*
 * Gathers what a VPN settings screen needs: string lookup, the VPN manager, a logger, three view
 * models, the premium settings helper and a subscription-screen starter. A fragment reads them
 * from one provider instead of building them itself.
 */
package com.caltarex.vpn.settings

import com.caltarex.common.settings.premium.PremiumSettingsHelper
import com.caltarex.di.StringProvider
import com.caltarex.loggers.implementation.VpnSettingsLogger
import com.caltarex.vpn.settings.viewmodel.VpnServerLocationViewModel
import com.caltarex.vpn.settings.viewmodel.VpnServerRequestViewModel
import com.caltarex.vpn.settings.viewmodel.VpnSettingsViewModel
import com.caltarex.vpncore.VpnManager

interface VpnSettingsDependenciesProvider {
    val stringProvider: StringProvider

    val vpnManager: VpnManager
    val vpnSettingsLogger: VpnSettingsLogger
    val settingsViewModel: VpnSettingsViewModel
    val vpnServerRequestViewModel: VpnServerRequestViewModel
    val vpnServerLocationViewModel: VpnServerLocationViewModel
    val premiumSettingsHelper: PremiumSettingsHelper
    /**
     * AbstractVpnSettingsFragment implements this interface and BuySubscriptionScreenStarter, so a
     * subclass could return itself here.
     */
    val buySubscriptionScreenStarter: BuySubscriptionScreenStarter
}
