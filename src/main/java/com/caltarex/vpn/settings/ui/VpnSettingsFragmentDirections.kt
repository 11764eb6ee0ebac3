/*
 * Builds the NavDirections for the single navigation action from the VPN settings screen to the
 * server location screen.
 */
package com.caltarex.vpn.settings.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.caltarex.vpn.R

class VpnSettingsFragmentDirections {
  companion object {
    fun actionVpnSettingsFragmentToVpnServerLocationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_vpnSettingsFragment_to_vpnServerLocationFragment)
  }
}
