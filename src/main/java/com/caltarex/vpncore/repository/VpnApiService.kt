/*
 * Declares a Retrofit GET on v1/vpnservers that returns the raw response body, leaving JSON
 * parsing to the caller.
 */
package com.caltarex.vpncore.repository

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface VpnApiService {
    @GET("v1/vpnservers")
    fun getVpnServers(
            @Query("os") os: String = "android",
            @Query("countryCode") countryCode: String): Call<ResponseBody>
}
