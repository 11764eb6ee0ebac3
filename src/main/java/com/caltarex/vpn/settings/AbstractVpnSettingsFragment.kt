/*
 * Base fragment for the VPN settings screen that inflates the shared settings layout and leaves
 * the subscription and dependency members to subclasses.
 */
package com.caltarex.vpn.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.caltarex.vpn.R

/**
 * Abstract because it declares both interfaces but implements none of their members.
 */
internal abstract class AbstractVpnSettingsFragment : Fragment(), BuySubscriptionScreenStarter, VpnSettingsDependenciesProvider {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_vpn_settings, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
