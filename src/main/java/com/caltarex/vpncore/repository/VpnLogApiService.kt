/*
 * Declares a Retrofit call that posts one VPN log report to v1/log as form-encoded fields and
 * returns an RxJava Single, which emits the untyped response body once subscribed.
 */
package com.caltarex.vpncore.repository

import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface VpnLogApiService {
    @FormUrlEncoded
    @POST("v1/log")
    fun logVpn(
            @Field("error") error: String,
            @Field("connectionType") connectionType: String,
            @Field("isConnected") isConnected: Boolean,
            @Field("vpnProvider") vpnProvider: String,
            @Field("version") version: String,
            @Field("iosversion") iosversion: String,
            @Field("devicetype") devicetype: String,
            @Field("logs") logs: String,
            @Field("isShutdowned") lisShutdowned: Boolean,
            @Field("isInitialized") isInitialized: Boolean,
            @Field("amplitudeUserId") amplitudeUserId: String?): Single<Any>
}
