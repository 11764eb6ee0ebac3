/*
 * Gives VPN settings screens their shared dependencies from the grandparent fragment. onAttach
 * walks two levels up the fragment tree, checks that this fragment implements
 * VpnSettingsDependenciesProvider and stores it. Each property getter reads through the stored
 * provider, and onDetach clears it, so any access outside the attach-to-detach window throws a
 * NullPointerException.
 */
package com.caltarex.vpn.settings.ui

import android.content.Context
import com.caltarex.common.settings.premium.PremiumSettingsHelper
import com.caltarex.common.view.BaseFragment
import com.caltarex.di.StringProvider
import com.caltarex.loggers.implementation.VpnSettingsLogger
import com.caltarex.vpn.settings.BuySubscriptionScreenStarter
import com.caltarex.vpn.settings.VpnSettingsDependenciesProvider
import com.caltarex.vpn.settings.viewmodel.VpnServerLocationViewModel
import com.caltarex.vpn.settings.viewmodel.VpnServerRequestViewModel
import com.caltarex.vpn.settings.viewmodel.VpnSettingsViewModel
import com.caltarex.vpncore.VpnManager

abstract class BaseVpnSettingsFragment : BaseFragment() {

    /**
     * Non-null only between onAttach and onDetach.
     */
    private var dependenciesProvider: VpnSettingsDependenciesProvider? = null

    fun getDependenciesProvider(): VpnSettingsDependenciesProvider {
        return dependenciesProvider!!
    }

    val buySubscriptionScreenStarter: BuySubscriptionScreenStarter
        get() = dependenciesProvider!!.buySubscriptionScreenStarter

    val premiumSettingsHelper: PremiumSettingsHelper
        get() = dependenciesProvider!!.premiumSettingsHelper

    val settingsViewModel: VpnSettingsViewModel
        get() = dependenciesProvider!!.settingsViewModel

    val stringProvider: StringProvider
        get() = dependenciesProvider!!.stringProvider

    val vpnManager: VpnManager
        get() = dependenciesProvider!!.vpnManager

    val vpnServerLocationViewModel: VpnServerLocationViewModel
        get() = dependenciesProvider!!.vpnServerLocationViewModel

    val vpnServerRequestViewModel: VpnServerRequestViewModel
        get() = dependenciesProvider!!.vpnServerRequestViewModel

    val vpnSettingsLogger: VpnSettingsLogger
        get() = dependenciesProvider!!.vpnSettingsLogger

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Requires nesting at least two fragments deep. A missing parent or grandparent throws a
        // NullPointerException before the type check is reached.
        val dependencyFragment = parentFragment!!.parentFragment!!

        // A wrong host fails at attach time instead of on first use of a dependency.
        if (dependencyFragment !is VpnSettingsDependenciesProvider) {
            throw RuntimeException("$dependencyFragment must implement VpnSettingsDependenciesProvider")
        } else {
            dependenciesProvider = dependencyFragment
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference stops the detached fragment from keeping its former grandparent
        // reachable.
        dependenciesProvider = null
    }

}
