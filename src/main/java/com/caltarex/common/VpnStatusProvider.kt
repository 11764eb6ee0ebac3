/*
 * Declares one read-only flag, isConnected, for implementers to report connection state.
 */
package com.caltarex.common

interface VpnStatusProvider {

    val isConnected: Boolean

}
