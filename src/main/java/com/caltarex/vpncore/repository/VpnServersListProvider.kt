/*
 * Supplies the server-list request, so callers need no arguments.
 */
package com.caltarex.vpncore.repository

import okhttp3.ResponseBody
import retrofit2.Call

interface VpnServersListProvider {
    fun getVpnServers(): Call<ResponseBody>
}
