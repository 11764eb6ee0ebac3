/*
 * Builds a VPN error text from a generic message, a blank line, the error value, a newline, and
 * the description with IPv4-like addresses masked.
 */
package com.caltarex.common.utils

import android.content.Context
import com.caltarex.common.R
import com.caltarex.vpnclient.VpnClientError
import com.caltarex.vpnclient.VpnClientErrorInfo

private fun getErrorMessage(info: VpnClientErrorInfo, context: Context): String = when (info.error) {
    // NO_ERROR gives an empty message, so the full string then starts with the two newlines.
    VpnClientError.NO_ERROR -> ""
    else -> context.getString(R.string.dialog_content_vpn_server_unavailable)
}

fun VpnClientErrorInfo.getFullErrorString(context: Context): String {
    return getErrorMessage(this, context) + "\n\n" +
            this.error + "\n" +
            this.maskIpAddresses()
}

private val ipAddressRegex = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}".toRegex()
private const val IP_TEMPLATE = "<IP>"
private fun VpnClientErrorInfo.maskIpAddresses(): String {
    return this.description.replace(ipAddressRegex, IP_TEMPLATE)
}
