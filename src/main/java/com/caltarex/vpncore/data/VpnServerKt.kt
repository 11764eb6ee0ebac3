/*
 * Joins server and address with a colon, and a null field prints as "null".
 */
@file:JvmName("VpnServerKt")

package com.caltarex.vpncore.data

fun VpnServer.toPrefsString(): String {
    return "${server}:$address"
}
