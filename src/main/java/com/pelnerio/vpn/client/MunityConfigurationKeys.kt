/*
 * Names Bundle keys that MunityVpnClient reads from its configuration and copies into the service
 * intent.
 */
package com.pelnerio.vpn.client

enum class MunityConfigurationKeys(val keyName: String) {
    Hosts("Hosts"),
    Ports("Ports"),
    START_ACTIVITY_QUALIFIER_NAME("START_ACTIVITY_QUALIFIER_NAME"),
    IS_VPN_PHONE_WIDE_ENABLED("isVpnPhoneWideEnabled"),
    SELECTED_VPN_CONFIG("selectedVpnConfig")
}
