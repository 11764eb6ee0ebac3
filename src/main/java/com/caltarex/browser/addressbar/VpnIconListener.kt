/*
 * Callbacks for a VPN icon tap, with a trigger string, and a long tap.
 */
package com.caltarex.browser.addressbar

interface VpnIconListener {
    fun onToggleVpn(trigger: String)
    fun onLongTapVpn()
}
