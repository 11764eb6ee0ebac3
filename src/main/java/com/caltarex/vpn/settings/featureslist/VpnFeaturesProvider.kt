/*
 * Builds the fixed list of seven VpnFeature rows for the VPN settings features list. Each row
 * pairs a label string with a background drawable and an icon drawable named for the same feature.
 */
package com.caltarex.vpn.settings.featureslist

import com.caltarex.vpn.R

fun getVpnFeaturesList(): List<VpnFeature> {
    // A new list is built on each call. If it is passed unchanged to an adapter, the order here
    // sets the row order.
    return listOf(
        VpnFeature(
            R.string.vpn_settings_feature_traffic,
            R.drawable.bg_vpn_feature_traffic,
            R.drawable.ic_vpn_feature_traffic,
        ),
        VpnFeature(
            R.string.vpn_settings_feature_tracking,
            R.drawable.bg_vpn_feature_tracking,
            R.drawable.ic_vpn_feature_tracking,
        ),
        VpnFeature(
            R.string.vpn_settings_feature_logs,
            R.drawable.bg_vpn_feature_logs,
            R.drawable.ic_vpn_feature_logs,
        ),
        VpnFeature(
            R.string.vpn_settings_feature_data,
            R.drawable.bg_vpn_feature_dataselling,
            R.drawable.ic_vpn_feature_dataselling,
        ),
        VpnFeature(
            R.string.vpn_settings_feature_encrypted,
            R.drawable.bg_vpn_feature_encrypted,
            R.drawable.ic_vpn_feature_encrypted,
        ),
        VpnFeature(
            R.string.vpn_settings_feature_bandwidth,
            R.drawable.bg_vpn_feature_bandwidth,
            R.drawable.ic_vpn_feature_bandwidth,
        ),
        VpnFeature(
            R.string.vpn_settings_feature_dns,
            R.drawable.bg_vpn_feature_dns,
            R.drawable.ic_vpn_feature_dns,
        ),
    )
}
