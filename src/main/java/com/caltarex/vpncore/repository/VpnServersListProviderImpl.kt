/*
 * Builds the server-list request from the country code given at construction and an os value taken
 * from the build's version type.
 */
package com.caltarex.vpncore.repository

import com.caltarex.di.BuildConfigInfoProvider
import okhttp3.ResponseBody
import retrofit2.Call

class VpnServersListProviderImpl(
        private val vpnApiService: VpnApiService,
        private val countryCode: String,
        private val buildConfigInfoProvider: BuildConfigInfoProvider) : VpnServersListProvider {

    override fun getVpnServers(): Call<ResponseBody> {
        // The returned Call has not been run yet, so the caller must execute or enqueue it.
        return vpnApiService.getVpnServers(os = buildConfigInfoProvider.getVersionType().type, countryCode = countryCode)
    }
}
